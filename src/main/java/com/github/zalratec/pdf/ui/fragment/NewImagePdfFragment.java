/*
 * Lets the user pick gallery images and turns them into one PDF with one image per A4 page, and
 * lists the PDFs in a fixed external-storage folder with open, rename, delete, share and print
 * actions. Control runs from the select button through startAddingImages (a runtime permission
 * check on M and later) and selectImages. The gallery callback then filters files into tempUris,
 * createPdf asks for a title, and the CreatingPdf task writes the file and refreshes the list.
 * pdfList backs the RecyclerView adapter, while MyAsyncTask.data is a static list that creation,
 * rename and delete also update. The popup menu stores the tapped item in morePath, morePosition
 * and moreTitle, which the menu handlers and the print adapter read later.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.task.MyAsyncTask;
import com.github.zalratec.pdf.ui.activity.PdfActivity;
import com.github.zalratec.pdf.ui.adapter.ListFilePDFAdapter;
import com.github.zalratec.pdf.ui.utils.AppUtil;
import com.github.zalratec.pdf.ui.utils.Flog;
import com.github.zalratec.pdf.ui.utils.KeyboardUtil;
import com.github.zalratec.pdf.ui.utils.PDFUtil;
import com.github.zalratec.pdf.ui.utils.gallery.MyGalleryLib;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own refresh, popup-menu and list-item listener, so all three callback paths share
 * the fields below.
 */
public class NewImagePdfFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		PopupMenu.OnMenuItemClickListener, ListFilePDFAdapter.OnAdapterListFilePDFListener {

    private ImageView img_select_image;
    private Button btn_create_img_pdf;

    /**
     * Holds the page image built on each pass of the CreatingPdf loop; after a run it still points
     * at the last image added.
     */
    private Image image;
    /**
     * Filled on the worker thread by CreatingPdf: first the output folder, then folder plus
     * filename plus the pdf_ext string.
     */
    private String path;
    /**
     * Set by the createPdf dialog before CreatingPdf is started, and read by that task when it
     * builds the output path.
     */
    private String filename;
    /**
     * Static, so it is shared by every instance; the shown code only resets it to 0 at the end of
     * each PDF run.
     */
    private static int mImageCounter;
    /**
     * File paths accepted from the latest gallery selection, after the unreadable and oversized
     * files are dropped.
     */
    private ArrayList<String> tempUris;
    /**
     * The paths CreatingPdf actually renders, in order; createPdf copies them from tempUris when
     * this list is empty.
     */
    private ArrayList<String> imagesUri;
    private static final String TAG = NewTextPdfFragment.class.getSimpleName();
    private ProgressDialog progressDialog;
    /**
     * Request code sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RESULT = 1;

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; a selected file longer than this is left out of the PDF
	 * with a toast.
	 */
	private final long MAX_SIZE = 10 * 1024 * 1024;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ListFilePDFAdapter adapter;
    /**
     * The external storage root plus the pdf_dir string; the listing, the refresh and the
     * duplicate-name check all use it, and CreatingPdf builds the same folder path itself.
     */
    private String root;
	/**
	 * Starts at 1 and createPdf only increments it when it is 0, so in the shown code it keeps the
	 * value 1.
	 */
	private int mMorphCounter1 = 1;
	private ArrayList<PDF> pdfList = new ArrayList<>();
	/**
	 * Popup-menu target, set together with morePosition and moreTitle; null and -1 mean that no
	 * item has been chosen yet.
	 */
	private String morePath = null;
	private String moreTitle = null;
	private int morePosition = -1;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_image_pdf, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		img_select_image = (ImageView) view.findViewById(R.id.img_select_image);
		btn_create_img_pdf = (Button) view.findViewById(R.id.btn_create_img_pdf);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_new_image_pdf);
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_new_image_pdf);

		// pdfList is a field that outlives the view, so it is emptied first or a recreated view
		// would list every file twice.
		pdfList.clear();
		root = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.pdf_dir);
		// PDFUtil fills pdfList from the root folder before the adapter is built around the same
		// list object.
		PDFUtil.getAllFilesOfDir(mContext, new File(root), pdfList);

		adapter = new ListFilePDFAdapter(mContext, pdfList).setListener(this);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);

		swipeRefreshLayout.setOnRefreshListener(this);

		// Both lists are created here, so selectImages and its callback depend on onViewCreated
		// having run.
		tempUris = new ArrayList<>();
		imagesUri = new ArrayList<>();

        img_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddingImages();
            }
        });

        // The progress dialog is built once here; showDialog and hideDialog only toggle its
        // visibility.
        initDialog();

        // The image and the button start the same flow, so either one opens the permission check
        // and the gallery.
        btn_create_img_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddingImages();
            }
        });
	}

	/**
	 * Recursively deletes every file below dir and descends into subfolders; the folders
	 * themselves stay in place, only emptied. When listFiles returns null, as for a path that is
	 * not a listable folder, nothing happens.
	 */
	public static void delAllFilesOfDir(File dir) {

		Flog.d(TAG, "Directory:111122 " + dir.getAbsolutePath() + "\n");

		File[] files = dir.listFiles(); // 注意，此时已经取出该目录所有的文件和目录

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				if (file != null) {

					if (file.isDirectory()) {

						delAllFilesOfDir(file); // 递归
					} else {
						// The boolean result of delete is ignored, so a file that cannot be
						// removed is silently kept.
						file.delete();
					}
				}
			}
		}
	}

    /**
     * Reads the EXIF orientation tag of the file at the path and maps it through exifToDegrees;
     * ORIENTATION_ROTATE_90 gives 90f, and a file whose EXIF cannot be read yields 0 after the
     * stack trace is printed.
     */
    public static float getRotateAngle(String photoUri) {
        float rotationInDegrees = 0;
        try {
            ExifInterface exifOrientation = new ExifInterface(photoUri);
            int rotation = exifOrientation.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotationInDegrees = exifToDegrees(rotation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotationInDegrees;
    }

    /**
     * Rotates the bitmap by the angle taken from the file's EXIF data, using a Matrix and
     * Bitmap.createBitmap with filtering on. A null bitmap is returned as it is, and an
     * IOException while reading EXIF makes it return null.
     */
    public static Bitmap correctRotateBmp(String sourcePath,
                                     Bitmap bitmap) {
        int rotationInDegrees = 0;
        try {
            ExifInterface exifOrientation = new ExifInterface(sourcePath);
            int orientation = exifOrientation.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotationInDegrees = exifToDegrees(orientation);
            Flog.d(TAG, "rotationInDegrees=" + rotationInDegrees);
            Matrix matrix = new Matrix();
            if (orientation != 0) {
                matrix.preRotate(rotationInDegrees);
                if (bitmap == null) {
                    return bitmap;
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null ;
    }

	/**
	 * Runs on a swipe gesture and from CreatingPdf.onPostExecute; the folder is scanned again
	 * synchronously on the main thread.
	 */
	@Override
	public void onRefresh() {
		pdfList.clear();
		adapter.notifyDataSetChanged();
		PDFUtil.getAllFilesOfDir(mContext, new File(root), pdfList);
		// onViewCreated does not reverse, so after a refresh the list runs in the opposite order
		// to the first listing.
		Collections.reverse(pdfList);
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Opens the file in PdfActivity as an ACTION_VIEW intent with a file Uri; any exception is
	 * printed and the tap has no further effect.
	 */
	@Override
	public void onAdapterListFilePDFClicked(String path, String fileName, String modifiedDate, String size) {
		try {
			Uri uri = Uri.fromFile(new File(path));
			Intent intent = new Intent(mContext, PdfActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			// Runs only after startActivity returns, so a failed launch does not add the file to
			// the recent list.
			PDFUtil.updateRecent(mContext, path, fileName, modifiedDate, size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the item's popup menu and remembers its path, position and title; menu clicks arrive
	 * later on the main thread, so these fields are already set by then.
	 */
	@Override
	public void onMoreAdapterListFilePDFClicked(View v, String path, int position, String title) {
		PopupMenu popup = new PopupMenu(mContext, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu_dialog_all_fragment_adaper, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();

		morePath = path;
		morePosition = position;
		moreTitle = title;
	}

    /**
     * Each action reads the target that was stored by the last popup; delete, share and print
     * return false and do nothing when no target has been stored.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_popup_rename:
                renameFile(morePosition,morePath);
                return true;

            case R.id.action_popup_delete:
				if (morePosition == -1 || morePath == null) {
					return false;
				}
				deleteFile(morePath, morePosition);
                return true;

            case R.id.action_popup_share:
				if (morePath == null) return false;

                File file = new File(morePath);
                Uri uri = Uri.fromFile(file);
                // Shares through AppUtil with a file Uri built straight from the stored path.
                AppUtil.shareFile(mContext, uri);
                return true;

            // doPrint stores the path, and the print adapter then opens it as a file.
            case R.id.action_popup_print:
				if (morePath == null) return false;
                doPrint(morePath);
                return true;

            default:
        }
        return true;
    }

    /**
     * On API 23 and later it asks for storage and camera permissions when write access is missing,
     * and the answer arrives in onRequestPermissionsResult, which opens the gallery. Older
     * versions grant permissions at install time, so it goes straight to the gallery.
     */
    void startAddingImages() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RESULT);
            } else {
                selectImages();
            }
        } else {
            selectImages();
        }
    }

    /**
     * Empties a fixed temp folder under external storage, resets both path lists and opens the
     * multi-select gallery; the result arrives later in the callback defined here.
     */
    private void selectImages() {
        GalleryFinal.OnHanlderResultCallback onHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                switch (reqeustCode) {
                    case 562:
                        tempUris.clear();
                        String cannotLoadFileNames = "";
                        for (int i = 0; i < resultList.size(); i++) {
                            String previrwPath = resultList.get(i).getPhotoPath();
                            Uri uri = Uri.fromFile(new File(previrwPath));
                            String resolution = getResolution(uri.getPath());
                            if (resolution == null) {
                                cannotLoadFileNames += uri.getPath() + "\n";
                            } else {
								if (new File(previrwPath).length() > MAX_SIZE) {
									Toast.makeText(mContext,R.string.image_size_too_large,Toast.LENGTH_LONG).show();
								} else {
									tempUris.add(uri.getPath());
								}
                            }
                        }

						// One unreadable file stops the whole selection, even when other files
						// were accepted into tempUris.
						if (!cannotLoadFileNames.equals("")) {
							Toast.makeText(mContext, mContext.getString(R.string.toast_create_pdf_cannot_load_file)+cannotLoadFileNames,Toast.LENGTH_LONG).show();
						} else if (tempUris.size() > 0) {
                            Toast.makeText(getActivity(), R.string.toast_images_added, Toast.LENGTH_SHORT).show();
                            createPdf();
                        } else {
                            Toast.makeText(getActivity(), R.string.toast_no_images, Toast.LENGTH_LONG).show();
                        }

                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onHanlderFailure(int reqeustCode, String errorMsg) {
                Toast.makeText(mContext,
                        getString(R.string.open_gallery_fail),
                        Toast.LENGTH_LONG).show();
            }
        };

		// Only the files inside this folder are removed; the folder itself is kept.
		String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "Camera360/TempData";
		File f = new File(targetPath);
		if (f.exists()) {
			delAllFilesOfDir(f);
		}
        tempUris.clear();
        imagesUri.clear();
        // The request code 562 must match the case in onHanlderSuccess; a result with any other
        // code is ignored there.
        MyGalleryLib.display(getActivity(), true, onHanlderResultCallback, 562);
    }

    /**
     * Decodes only the image bounds (inJustDecodeBounds), so no pixel memory is allocated. A file
     * 4000 wide and 3000 high gives "3000x4000". A failed decode leaves the sizes non-positive and
     * returns null, which selectImages treats as an unreadable file.
     */
    public String getResolution(String photoUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoUri, options);
        int height = options.outHeight;
        int width = options.outWidth;
        Log.d(TAG, "xxxxxxxx" + height + "x" + width);
        if (height > 0 && width > 0) {
            return height + "x" + width;
        } else {
            return null;
        }
    }

    /**
     * Copies the selection into imagesUri, then opens a title dialog that checks for a non-blank
     * name, at most 100 characters and no existing file of that name in root before it starts
     * CreatingPdf. Buttons set through the builder close the dialog after their click, so a
     * rejected name closes it with a toast.
     */
    private void createPdf() {

        //If captured images not found provide selecting images option from phone gallery

        if (imagesUri.size() == 0) {
            if (tempUris.size() == 0) {
                Toast.makeText(getActivity(), R.string.toast_no_images, Toast.LENGTH_LONG).show();
                return;
            }
            // A shallow copy, so later changes to tempUris do not alter the list CreatingPdf
            // walks.
            imagesUri = (ArrayList<String>) tempUris.clone();
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_title, null);
        final EditText titleEt = (EditText) dialogLayout.findViewById(R.id.title);
		titleEt.setFilters(new InputFilter[] {PDFUtil.filter });
        alert.setView(dialogLayout);
        alert.setTitle(R.string.app_title);

        alert.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                if (titleEt.getText().toString().trim() == null || titleEt.getText().toString().trim().isEmpty()) {
					KeyboardUtil.hideKeyboard(mContext,titleEt);
                    Toast.makeText(getContext(), R.string.name_cannot_blank, Toast.LENGTH_LONG).show();
                } else {
					// The limit applies to the trimmed text, so surrounding spaces do not count
					// toward the 100 characters.
					if (titleEt.getText().toString().trim().length() > 100) {
						KeyboardUtil.hideKeyboard(mContext,titleEt);
						Toast.makeText(mContext,R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
						return;
					}

                    filename = titleEt.getText().toString().trim();
					Flog.d(TAG, "filenamezzzzzzzz" + filename);

					// Only the direct children of root are checked, and the typed name must match
					// a file name exactly.
					if (checkFileExists(new File(root), filename+ ".pdf")) {
						Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
						KeyboardUtil.hideKeyboard(mContext,titleEt);
						return;
					} else {
						try {
							showDialog();
							KeyboardUtil.hideKeyboard(mContext,titleEt);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

                    // filename was assigned above on the main thread before execute, so the worker
                    // sees the chosen title.
                    new CreatingPdf().execute();
					if (mMorphCounter1 == 0) {
						mMorphCounter1++;
					}
                }
            }
        });

        alert.setNegativeButton(R.string.toast_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
				KeyboardUtil.hideKeyboard(mContext,titleEt);
                dialog.cancel();
            }
        });

		// The listener is attached in onShow instead, because a builder-set button would close the
		// dialog after appending the date.
		alert.setNeutralButton(R.string.app_title_date, null);
        final AlertDialog dialog = alert.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						Date today = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						String dateToStr = dateFormat.format(today);
						// Appends today's date as yyyy-MM-dd to the end of the current text and
						// does not replace what was typed.
						titleEt.append(dateToStr);
                    }
                });
            }
        });

        dialog.show();
		// The dialog can still be closed with the back key; only touches outside it are ignored.
		dialog.setCanceledOnTouchOutside(false);

    }

    public  int color(@ColorRes int resource) {
        return getResources().getColor(resource);
    }

    /* Async task to create package */
    public class CreatingPdf extends AsyncTask<String, String, String> {

        /**
         * Runs on a worker thread: it makes sure the output folder exists, writes one page per
         * path in imagesUri, puts the new file at the front of the shared list and then clears the
         * selection state. The parameters are not used and the result is always null.
         */
        @Override
        protected String doInBackground(String... f_url) {

            // This is the same folder the fragment lists as root, so the refresh after the task
            // shows the new file.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.pdf_dir);

            File dir = new File(path);
            // mkdir creates only the last folder level, so it returns false when a parent folder
            // is missing as well.
            if (!dir.exists())
                if (!dir.mkdir()) {
                    // This runs on the worker thread, so the message is shown from the main thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.error_create_folder, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return null;
                }


            // filename comes from the createPdf dialog and has already been checked against
            // existing names.
            path = path + filename + getString(R.string.pdf_ext);

            Flog.v("stage 1", "store the pdf in sd card");
            // Create a object for Document class and pass A4 size and set the
            // margins
            Document document = new Document(PageSize.A4, 38, 38, 50, 38);

            // The margins do not limit the images, because each image is placed at an absolute
            // position below.
            Flog.v("stage 2", "Document Created");

            // A4 in PDF points is about 595 x 842, and that is the space each image is scaled to
            // fit.
            Rectangle pSize = document.getPageSize();

            // Create a object for PdfWriter class and set the path to store
            try {
                // The writer must be bound to the document before document.open, or nothing
                // reaches the file.
                PdfWriter.getInstance(document, new FileOutputStream(
                        path));

                Flog.v("Stage 3", "Pdf writer");

                // Open the Document for writing

                document.open();

                Flog.v("Stage 4", "Document opened");

                // Each path gets its own page in selection order, because newPage is called after
                // every image.
                for (int i = 0; i < imagesUri.size();
                     i++) {

                    // The full bitmap is decoded here only for its pixel size; the image embedded
                    // in the PDF is read from the file by Image.getInstance.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                            Uri.fromFile(new File(imagesUri.get(i))));

                    Flog.d(TAG, "imagesUri 1=" + imagesUri.get(i) + "_path=" + path);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    bmp.compress(Bitmap.CompressFormat.PNG, 50, stream);

                    // The file bytes are read directly from the path, so the page carries the
                    // original encoded image rather than the decoded bitmap.
                    image = Image.getInstance(imagesUri.get(i));

                    float cur_angle = getRotateAngle(imagesUri.get(i));
                    Flog.d(TAG, "cur angle=" + cur_angle);
                    // iText turns the image counterclockwise, while the EXIF angle is the
                    // clockwise turn needed for upright display; an angle of 90 gives 270, and 0
                    // gives a full 360 turn, which looks the same as no turn.
                    image.setRotationDegrees(360 - cur_angle);

                    // These are the stored pixel sizes before any EXIF rotation, which is why the
                    // scale step swaps them for 90 and 270 degrees.
                    float cur_w = bmp.getWidth();
                    float cur_h = bmp.getHeight();

                    Flog.d(TAG,"current w="+cur_w + "_h="+cur_h);

                    float screen_w = pSize.getWidth();
                    float screen_h = pSize.getHeight();
                    Flog.d(TAG,"screen w="+screen_w + "_h="+screen_h);

                    // Scale factor that fits the bitmap inside the page while keeping its aspect
                    // ratio: a 1200x800 bitmap on a 600x600 page gives p_w 0.5 and p_h 0.75, so
                    // both sides use 0.5 and the result is 600x400. A bitmap turned by 90 or 270
                    // degrees stands on the page with its sides swapped.
                    boolean upright = cur_angle % 180 == 0;
                    float p_w = screen_w / (upright ? cur_w : cur_h);
                    float p_h = screen_h / (upright ? cur_h : cur_w);

                    float scaled_r =  Math.min(p_w,p_h);

                    // A 4000x3000 photo at 90 degrees on A4 gives p_w = 595/3000 ≈ 0.198 and p_h =
                    // 842/4000 ≈ 0.21, so 0.198 is used and the image becomes about 793x595 before
                    // it is turned to stand 595 wide and 793 high.
                    float c_w = cur_w * scaled_r;
                    float c_h = cur_h * scaled_r;

                    // Sets the size before rotation; iText applies setRotationDegrees to this size
                    // when it draws the image.
                    image.scaleAbsolute(c_w, c_h);

                    // center the image on the page
                    image.setAbsolutePosition((pSize.getWidth() - image.getScaledWidth()) / 2,
                            (pSize.getHeight() - image.getScaledHeight()) / 2);

                    Flog.v("Stage 7", "Image Alignments");

                    // Draws a 1-point box border around each placed image.
                    image.setBorder(Rectangle.BOX);
                    image.setBorderWidth(1.0f);

                    document.add(image);


                    // add page to document
                    document.newPage();
                }

				// Builds the list entry for the new file and puts it at index 0 of the shared
				// static list so it appears first there.
				File file = new File(path);
				String modifiedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified()));
				String currentFileSize = PDFUtil.getReadableFileSize(file.length());
				PDF pdf = new PDF();
				pdf.setName(file.getName());
				pdf.setPath(file.getAbsolutePath());
				pdf.setTime(modifiedDate);
				pdf.setSize(currentFileSize);
				MyAsyncTask.data.add(0,pdf);

                Flog.d(TAG, "mmmmmmmmmmmmmmm=" + path);

                Flog.v("Stage 8", "Image adding");



                document.close();

                Flog.v("Stage 7", "Document Closed" + path);

            } catch (Exception e) {
                // On any failure in the block, including an unreadable image, the half-written
                // file is removed along with the whole run.
                e.printStackTrace();
                // No partial PDF is left behind, and the user is told.
                new File(path).delete();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.toast_successfully_not, Toast.LENGTH_LONG).show();
                    }
                });
            }

            document.close();

            // Runs on success and on failure alike, so the next selection always starts with empty
            // lists and a zero counter.
            imagesUri.clear();
            tempUris.clear();
            mImageCounter = 0;
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, closes the progress dialog and
         * reloads the list from disk.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            hideDialog();

			onRefresh();
        }

    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while CreatingPdf is still
     * working.
     */
    private void initDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getResources().getString(R.string.feeching_file));
        progressDialog.setCancelable(false);
    }

    /**
     * Both guards make repeated show or hide calls harmless and skip the call when initDialog has
     * not run yet.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the first grant result, the write-storage permission, decides the outcome; on a grant
     * the gallery opens at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RESULT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImages();
                    Toast.makeText(mContext, R.string.toast_permissions_given, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, R.string.toast_insufficient_permissions, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                return;
        }

    }

	/**
	 * Deletes the file from disk, then removes the row at the given position from pdfList and
	 * every shared entry with the same path. When the file no longer exists, nothing changes and
	 * no toast is shown.
	 */
	private void deleteFile(String path, int position) {
		File file = new File(path);
		if (file.exists()) {
			if (file.delete()) {
				Toast.makeText(mContext,R.string.delete, Toast.LENGTH_LONG).show();
				pdfList.remove(position);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < MyAsyncTask.data.size(); i++) {
					if (MyAsyncTask.data.get(i).getPath().equals(path)) {
						MyAsyncTask.data.remove(i);
					}
				}
			} else {
				Toast.makeText(mContext,R.string.not_delete, Toast.LENGTH_LONG).show();
			}
		}
	}

    /**
     * Asks for a new name with the same blank and length checks as createPdf, rejects a name that
     * is already in pdfList, renames the file in the same folder and updates both lists in place.
     */
    private void renameFile(final int position, final String old_name) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_title, null);
        final EditText titleEt = (EditText) dialogLayout.findViewById(R.id.title);
		titleEt.setFilters(new InputFilter[] {PDFUtil.filter });
        alert.setView(dialogLayout);
        alert.setTitle(R.string.app_title);

        alert.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                if (titleEt.getText().toString().trim() == null || titleEt.getText().toString().trim().isEmpty()) {
                    Flog.d(TAG, "input====" + titleEt.getText().toString().trim());
                    Toast.makeText(mContext, R.string.toast_name_not_blank, Toast.LENGTH_LONG).show();
					KeyboardUtil.hideKeyboard(mContext,titleEt);
                } else {

					if (titleEt.getText().toString().trim().length() > 100) {
						Toast.makeText(mContext,R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
						KeyboardUtil.hideKeyboard(mContext,titleEt);
						return;
					}

					String new_name = titleEt.getText().toString().trim();

					// The new file stays in the same folder as the old one. The duplicate check
					// compares names in pdfList, not the files on disk.
					String old_path = pdfList.get(position).getPath();
					// new_path is only used for the name comparison in isFileExistsInNewText.
					String new_path = new File(old_path).getParent() + File.separator + new_name + ".pdf";
					if (isFileExistsInNewText(new_path)) {
						Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
						KeyboardUtil.hideKeyboard(mContext,titleEt);
						return;
					}

                    File from = new File(old_path);

                    // "/d/a.pdf" splits into "", "d" and "a.pdf"; the loop builds "//d", and
                    // java.io.File collapses the doubled slash so the target becomes "/d/b.pdf".
                    String[] temp = old_path.split("/");
                    String orth_temp = "";
                    for (int i = 0; i < temp.length - 1; i++) {
                        orth_temp = orth_temp + "/" + temp[i];
                    }

                    File to = new File(orth_temp + "/" + new_name + mContext.getString(R.string.pdf_ext));

                    Flog.e("Old file name", from + " ");

                    Flog.e("New file name", to + " ");

                    // renameTo reports failure by returning false instead of throwing, and that
                    // case is handled by the else branch.
                    if (from.renameTo(to)) {

						Toast.makeText(mContext,R.string.toast_file_renamed, Toast.LENGTH_SHORT).show();

						// The same PDF object is changed in place, and only its row is redrawn
						// through notifyItemChanged.
						PDF f = pdfList.get(position);
						f.setPath(to.getAbsolutePath());
						f.setName(new_name + mContext.getString(R.string.pdf_ext));
						pdfList.set(position,f);
						adapter.notifyItemChanged(position);

						// old_name holds the path passed in from morePath, so entries are matched
						// by their old full path.
						for (int i = 0; i < MyAsyncTask.data.size(); i++) {
							PDF ff = MyAsyncTask.data.get(i);
							if (ff.getPath().equals(old_name)) {
								ff.setPath(to.getAbsolutePath());
								ff.setName(new_name + mContext.getString(R.string.pdf_ext));
								MyAsyncTask.data.set(i,f);
							}
						}

						KeyboardUtil.hideKeyboard(mContext,titleEt);
                    } else {

						Toast.makeText(mContext,R.string.toast_file_not_renamed, Toast.LENGTH_SHORT).show();
						KeyboardUtil.hideKeyboard(mContext,titleEt);
                    }
                }
            }
        });

        alert.setNegativeButton(R.string.toast_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
				KeyboardUtil.hideKeyboard(mContext,titleEt);
                dialog.cancel();
            }
        });


		alert.setNeutralButton(R.string.app_title_date,null);

        final AlertDialog dialog = alert.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
						Date today = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						String dateToStr = dateFormat.format(today);
						titleEt.append(dateToStr);
                    }
                });
            }
        });

        dialog.show();
		dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sends an existing PDF file to the print framework unchanged: onLayout reports a document
     * with no page count, and onWrite copies the bytes.
     */
    private PrintDocumentAdapter mPrintDocumentAdapter = new PrintDocumentAdapter() {
        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream input = null;
            OutputStream output = null;

            try {

                // moreTitle holds the full file path here, as set by doPrint.
                input = new FileInputStream(moreTitle);
                output = new FileOutputStream(destination.getFileDescriptor());

                // Copies in 1024-byte chunks until read reports no more data; pageRanges and the
                // cancellation signal are not used while copying.
                byte[] buf = new byte[1024];
                int bytesRead;

                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }

                // Reports all pages as written, since the whole file was copied.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

            } catch (Exception e) {
                callback.onWriteFailed(e.toString());
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null)
                        output.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes1, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle bundle) {
            // A cancelled layout returns at once without building document info.
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }

            // "myFile" is the document name given to the print framework; no page count is set, so
            // it stays unknown.
            PrintDocumentInfo printDocumentInfo = new PrintDocumentInfo.Builder("myFile")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();

            // true tells the framework that the layout changed, so it asks onWrite for the
            // content.
            callback.onLayoutFinished(printDocumentInfo, true);

        }
    };


    /**
     * The print job is named after the app name plus " Document", and null attributes leave the
     * print settings at their defaults.
     */
    private void doPrint(String title) {
        PrintManager printManager = (PrintManager) mContext
                .getSystemService(Context.PRINT_SERVICE);

        moreTitle = title;


        printManager.print(mContext.getString(R.string.app_name) + " Document", mPrintDocumentAdapter, null);

    }





    /**
     * Scans only the direct children of dir for an exact, case-sensitive name match; a folder that
     * cannot be listed gives false.
     */
    public boolean checkFileExists(File dir, String fileName) {

		Flog.d(TAG, "Directory:111122 " + dir.getAbsolutePath() + "\n");

		File[] files = dir.listFiles(); // 注意，此时已经取出该目录所有的文件和目录

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				if (file != null) {
					Flog.d(TAG, "asdfhghif=" + file.getName() + "---"
							+ fileName);
					if (file.getName().equals(fileName)) {
						return true;
					}

				}
			}
		}
		return false;

	}

	/**
	 * Compares only the last path segment against the names already listed in pdfList.
	 */
	private boolean isFileExistsInNewText(String name) {

		// getName keeps only the last segment, so "/d/b.pdf" is compared as "b.pdf".
		String new_name = new File(name).getName();

		for (int i = 0 ; i < pdfList.size() ; i++) {
			PDF pdf = pdfList.get(i);
			String name_2 =  pdf.getName();
			Flog.d(TAG, "isFileExistsInAll "+ i +": new="+new_name+"_name="+name_2);
			// The comparison is exact and case-sensitive, so "B.pdf" does not match "b.pdf".
			if (name_2.equals(new_name)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Only the three pure rotation tags map to angles; the normal, mirrored and transposed
     * orientations all return 0.
     */
    private static int exifToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }
}
