/*
 * Shows a list of PDF entries as rows of the adapter_list_pdf layout, each with its name, time and
 * size, and passes taps on a row or on its more-options image to one optional listener. The list
 * is held by reference, not copied, and filterList swaps it for another list and redraws every
 * row. getData returns whichever list is current. setListener returns the adapter so it can be
 * chained after the constructor, and taps made before any listener is set are ignored.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.bean.PDF;

import java.util.ArrayList;

public class ListFilePDFAdapter extends RecyclerView.Adapter<ListFilePDFAdapter.ViewHolder> {

  private static final String TAG = "ListFilePDFAdapter";
  private Context context;
  private ArrayList<PDF> data;
  private Boolean isFlagOnLongClick = false;
  private OnAdapterListFilePDFListener listener = null;
  
  /**
   * The given list becomes the adapter's data as is, so it must not be null: getItemCount calls
   * size on it.
   */
  public ListFilePDFAdapter(Context context,ArrayList<PDF> data) {
    this.context = context;
    this.data = data;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.adapter_list_pdf, parent, false);
    ViewHolder viewHolder = new ViewHolder(view);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
    // The row is filled from the entry at this position in the current list, so after filterList
    // the same position can show a different file.
    PDF pdf = data.get(position);

    holder.txt_title_pdf.setText(pdf.getName());
    holder.txt_time_create_pdf.setText(pdf.getTime());
    holder.txt_size_pdf.setText(pdf.getSize());

    // These values are copied into finals now, because the click handlers run later and must
    // report the entry this holder was bound to.
    final String path = data.get(position).getPath();
    final String name = data.get(position).getName();
    final String time = data.get(position).getTime();
    final String size = data.get(position).getSize();

    //Handler button more option.
    holder.img_more_adapter_list_file.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The listener gets the image view itself plus the path, the bound position and the name,
        // so for a holder bound at position 3 it receives 3 until the row is bound again.
        if (listener != null) listener.onMoreAdapterListFilePDFClicked(holder.img_more_adapter_list_file, path, position, name);
      }
    });

    //Handler on click file pdf.
    holder.parent_adapter_list_pdf.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A tap on the whole row reports path, name, time and size, and does nothing while no
        // listener is set.
        if (listener != null) listener.onAdapterListFilePDFClicked(path, name, time, size);
      }
    });
  }

  @Override public int getItemCount() {
    // The count follows whichever list is current, so filtering down to an empty list leaves zero
    // rows.
    return data.size();
  }

  //Replace data with the filtered list.
  public void filterList(ArrayList<PDF> filterlist) {
    // The new list replaces the old one by reference, and notifyDataSetChanged rebinds all visible
    // rows against it.
    data = filterlist;
    notifyDataSetChanged();
  }

  //OnAdapterListFilePDFListener.
  public ListFilePDFAdapter setListener(ListFilePDFAdapter.OnAdapterListFilePDFListener listener) {
    this.listener = listener;
    return this;
  }

  public ArrayList<PDF> getData() {
    // This is the live list, so changes made to it by a caller show up in the rows after the next
    // notify call.
    return data;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView txt_title_pdf, txt_time_create_pdf, txt_size_pdf;
    public ImageView img_more_adapter_list_file;
    public View parent_adapter_list_pdf;

    public ViewHolder(View v) {
      super(v);

      // Each child view is looked up once when the holder is made and then reused on every rebind.
      txt_title_pdf = (TextView) v.findViewById(R.id.txt_title_pdf);
      txt_time_create_pdf = (TextView) v.findViewById(R.id.txt_time_create_pdf);
      txt_size_pdf = (TextView) v.findViewById(R.id.txt_size_pdf);
      img_more_adapter_list_file = (ImageView) v.findViewById(R.id.img_more_adapter_list_file);
      parent_adapter_list_pdf = v.findViewById(R.id.parent_adapter_list_pdf);
    }
  }

  //ListFilePDFAdapter Listener
  public interface OnAdapterListFilePDFListener {
    void onMoreAdapterListFilePDFClicked(View viewContainImagePDF, String pathPDF, int adapterPosition, String nameFilePDF);
    void onAdapterListFilePDFClicked(String pathPDF, String nameFilePDF,
        String timeCreatePDF, String sizeFilePDF);
  }
}
