/*
 * Shows a remote image in a centered dialog and lets the user save it to external storage. open
 * builds the dialog, loads the URL into its ImageView through Picasso, and makes a tap on the
 * image open a popup menu. Choosing download checks the write permission, then calls
 * downloadImage. downloadImage fetches the bitmap again into the mTarget field and hands it to
 * saveBmpToFile, which writes a PNG. The form keeps only the context and the latest download
 * target, so a new download replaces the earlier target.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.norritec.app.eqioz.online.PermissionUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.widget.ProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EqiozImageShowForm {
    Context mContext;
    // Picasso holds its target weakly, so the form keeps the download's target until it is done.
    Target mTarget;

    public EqiozImageShowForm(Context context) {
        this.mContext = context;
    }

    public void open(final String url) {
        final Dialog dialogLayout = new Dialog(mContext, R.style.DialogCenterAnim);
        dialogLayout.layoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogLayout.setContentView(R.layout.eqioz_frm_image_show_form);

        final ProgressView progressView = (ProgressView) dialogLayout.findViewById(R.id.progressView);
        final ImageView image = (ImageView) dialogLayout.findViewById(R.id.image);

        // With an empty or null URL nothing is loaded and neither callback runs, so the progress
        // view is never hidden.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(mContext)
                    .load(url)
                    .error(R.drawable.black_bg)
                    .placeholder(R.drawable.black_bg)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Both outcomes hide the spinner; on error Picasso has already put the
                            // black error drawable in place.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(mContext, view);
                popup.getMenuInflater().inflate(R.menu.eqioz_menu_download, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.download:
                                // Without the write permission the tap only asks for it and no
                                // download starts, so the user must choose download again after
                                // granting.
                                if (!PermissionUtils.isPermissionWriteExternal(mContext)) {
                                    PermissionUtils.openPermissionWriteExternal(mContext);
                                } else {
                                    downloadImage(url);
                                }
                                break;
                        }

                        return true;
                    }
                });
                popup.show();
            }
        });
        dialogLayout.show();
    }

    private void downloadImage(final String url) {
        // mkdir creates only this one folder under the external storage root and its result is not
        // checked.
        File appDir = new File(Environment.getExternalStorageDirectory(), "olshop");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        String saveName = url.substring(url.lastIndexOf('/') + 1);
        final File imgLogoFile = new File(appDir, saveName);

        Picasso.with(mContext)
                .load(url)
                .into(mTarget = new Target() {
                          @Override
                          public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                              File filesaved = saveBmpToFile(bitmap, imgLogoFile);
                              // saveBmpToFile returns the same File whether or not writing worked,
                              // and deletes it on failure, so existence is the only success
                              // signal; a failed load shows nothing.
                              if (filesaved.exists()) {
                                  Toast.makeText(mContext, "Gambar telah disimpan ke "+filesaved.getAbsolutePath(), Toast.LENGTH_LONG).show();
                              }
                          }

                          @Override
                          public void onBitmapFailed(Drawable errorDrawable) {
                          }

                          @Override
                          public void onPrepareLoad(Drawable placeHolderDrawable) {
                          }
                      }
                );
    }

    /**
     * Writes bm to desc as PNG, replacing any existing file; PNG is lossless, so the quality value
     * of 100 is ignored. If compress returns false or anything throws, the partial file is
     * deleted, and the stream is closed in finally either way.
     */
    private File saveBmpToFile(Bitmap bm, File desc) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(desc);
            if (!bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                desc.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            desc.delete();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return desc;
    }
}
