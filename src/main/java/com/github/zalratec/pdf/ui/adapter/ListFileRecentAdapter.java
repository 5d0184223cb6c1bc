/*
 * Shows a list of PDF entries as rows of the adapter_list_recent layout, each with name, time and
 * size, and reports a tap on a row to one optional listener. The list is held by reference, and
 * filterList replaces it with another list and redraws every row. setListener returns the adapter
 * for chaining, and a tap made while no listener is set does nothing.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.bean.PDF;

import java.util.ArrayList;

public class ListFileRecentAdapter
    extends RecyclerView.Adapter<ListFileRecentAdapter.ViewHolder> {
  private static final String TAG = "ListFileRecentAdapter";
  private ArrayList<PDF> data;
  private Context context;
  private OnAdapterListFileRecentListener listener = null;

  /**
   * The list is kept as given, not copied, and must not be null because getItemCount calls size on
   * it.
   */
  public ListFileRecentAdapter(Context context, ArrayList<PDF> data) {
    this.context = context;
    this.data = data;
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.adapter_list_recent, parent, false);
    ViewHolder viewHolder = new ViewHolder(view);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
    // The row shows the entry at this position in the current list, which after filterList may be
    // a different file than before.
    PDF pdf = data.get(position);

    holder.txt_title_pdf.setText(pdf.getName());
    holder.txt_time_create_pdf.setText(pdf.getTime());
    holder.txt_size_pdf.setText(pdf.getSize());

    // The four values are captured as finals at bind time so that the click handler, which runs
    // later, reports the entry bound to this holder.
    final String path = data.get(position).getPath();
    final String name = data.get(position).getName();
    final String time = data.get(position).getTime();
    final String size = data.get(position).getSize();

    holder.layout_adapter_list_file.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // A tap on the row layout passes path, name, time and size to the listener.
        if (listener != null) listener.onAdapterListFileSearchClicked(path, name, time, size);
      }
    });
  }

  @Override public int getItemCount() {
    // The row count follows the current list, so an empty filtered list yields no rows.
    return data.size();
  }

  public void filterList(ArrayList<PDF> filterlist) {
    // The list is swapped by reference and notifyDataSetChanged rebinds every visible row against
    // it.
    data = filterlist;
    notifyDataSetChanged();
  }

  //OnAdapterListFileRecentListener.
  public ListFileRecentAdapter setListener(
      ListFileRecentAdapter.OnAdapterListFileRecentListener listener) {
    this.listener = listener;
    return this;
  }

  //ViewHolder.
  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView txt_title_pdf, txt_time_create_pdf, txt_size_pdf;
    public LinearLayout layout_adapter_list_file;

    public ViewHolder(View v) {
      super(v);

      // The child views are found once per holder and reused each time the holder is bound to
      // another entry.
      txt_title_pdf = (TextView) v.findViewById(R.id.txt_title_pdf);
      txt_time_create_pdf = (TextView) v.findViewById(R.id.txt_time_create_pdf);
      txt_size_pdf = (TextView) v.findViewById(R.id.txt_size_pdf);
      layout_adapter_list_file = (LinearLayout) v.findViewById(R.id.layout_adapter_list_file);
    }
  }

  //ListFileRecentAdapter Listener.
  public interface OnAdapterListFileRecentListener {
    void onAdapterListFileSearchClicked(String path, String name, String time, String size);
  }
}
