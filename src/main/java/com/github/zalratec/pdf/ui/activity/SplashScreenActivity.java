package com.github.zalratec.pdf.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.model.data.DataManager;
import com.github.zalratec.pdf.base.BaseActivity;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.callback.OnLoadDataListener;
import com.github.zalratec.pdf.task.MyAsyncTask;
import com.github.zalratec.pdf.ui.utils.Flog;
import com.github.zalratec.settings.SharedPrefsInitializer;

import java.io.File;
import java.util.ArrayList;

/**
 * Entry screen: sets up shared services and folders, loads the PDF list, then hands that list to
 * MainActivity SPLASH_TIME milliseconds after loading ends.
 */
public class SplashScreenActivity extends BaseActivity implements OnLoadDataListener {
  private static final String TAG = "SplashScreenActivity";

  //  It's splash screen hide delay time
  private static int SPLASH_TIME = 1000;

  //  Progress dialog view
  private ProgressDialog dialog = null;

  //  Store all pdf.
  private ArrayList<PDF> listAllPDFs = null;

  //    Handle delay for hide splash screen.
  private Handler handler = new Handler();
  /**
   * Posted only after a non-null list arrives, so listAllPDFs.size() has a list to read here.
   */
  private Runnable callback = new Runnable() {
    @Override public void run() {
      finish(); //  Finish the current Activity
      Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
      i.putExtra("listAllPDFs", listAllPDFs);
      Flog.d(TAG, "listAllPDFs=" + listAllPDFs.size());
      startActivity(i); // start the next Activity
    }
  };

  /**
   * Called again from onPermissionGranted, so every step here must tolerate running more than
   * once.
   */
  public void onCreate() {
    setContentView(R.layout.activity_splash_screen);

    // Init DataManager.
    DataManager.getInstance().init(getApplicationContext());

    //        Init SharedPrefsInitializer.
    SharedPrefsInitializer.init(getApplicationContext(),
        getApplicationContext().getPackageName() + "_preference", Context.MODE_PRIVATE);

    //  Create External PDFs folder if it doesn't exist
    File folderPDFs = new File(Environment.getExternalStorageDirectory(), ".SaveDataPDF");
    // mkdirs also creates any missing parent folders.
    if (!folderPDFs.exists()) {
      folderPDFs.mkdirs();
    }

    //  Create app data folder if it doesn't exist
    File cacheDirs =
        new File(Environment.getExternalStorageDirectory(), "/Android/data/org.example.pdf/");
    if (!cacheDirs.exists()) {
      cacheDirs.mkdirs();
    }

    // This activity is both the context and the listener, so the result comes back through
    // onLoadFinished.
    new MyAsyncTask(this).setListener(this).execute();
  }

  @Override public void onPermissionGranted() {
    onCreate();
  }

  @Override public void onLoadFinished(ArrayList<PDF> listAllPDFs) {
    this.listAllPDFs = listAllPDFs;

    // A null result keeps the splash screen showing, and MainActivity is not started.
    if (this.listAllPDFs == null) return;

    // With SPLASH_TIME at 1000, MainActivity starts one second after loading finishes.
    handler.postDelayed(callback, SPLASH_TIME);
  }

  //  Init the progress dialog shown when loading all pdf.
  private void initDialog() {
    dialog = new ProgressDialog(this);
    dialog.setCanceledOnTouchOutside(false);
  }

  //  Show dialog when loading data
  private void showDialog() {
    if (dialog != null && !dialog.isShowing()) {
      dialog.show();

      //Set transparent background.
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = window.getAttributes();

      // Add gravity
      wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

      // Remove dim behind the dialog
      wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

      window.setAttributes(wlp);
    }
  }

  //  Hide dialog when loading data is done
  private void hideDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * Removing the pending callback keeps MainActivity from starting after this screen is destroyed.
   */
  @Override protected void onDestroy() {
    handler.removeCallbacks(callback);

    super.onDestroy();
  }
}
