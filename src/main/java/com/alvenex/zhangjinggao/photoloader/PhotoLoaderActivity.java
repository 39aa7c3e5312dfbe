/*
 * Shows a horizontally swiped, zoomable gallery of the image URLs passed in the launching intent,
 * opening at the intent's position, and saves the shown image on request. Each page's save button
 * records its position in clickedPosition, then requestPermissionsToSavePic either saves at once
 * or asks for storage permission under request code 7010, in which case onPermissionsGranted
 * resumes the save with that stored position. savePicture fetches the original image through Glide
 * off the main thread, and copyFile duplicates it into the app's pictures directory and reports
 * the result with a toast on the UI thread. onDestroy disposes any pending save.
 */
package com.alvenex.zhangjinggao.photoloader;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.ImageUtils;
import com.alvenex.zhangjinggao.util.Permissions;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PhotoLoaderActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private PhotoAdapter adapter;
    ViewPager2 viewPager;
    /**
     * Filled once in onCreate and handed to the adapter by reference, so its size sets both the
     * page count and the total in each page's label.
     */
    private List<String> urls = new ArrayList<>();
    /**
     * Collects every save subscription so onDestroy can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Page whose save button was pressed last; it must survive the permission round trip, because
     * onPermissionsGranted has no other way to know which image to save.
     */
    private int clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_loader);
        // create immersionbar
        ImmersionBar.with(this)
                .init();

        viewPager = findViewById(R.id.viewpager);

        // The URL list comes from the "url" extra and the start page from "position", which
        // defaults to the first page.
        if (getIntent() != null) {
            //Add image urls
            urls.addAll(getIntent().getStringArrayListExtra("url"));
            //Get the image to display
            int startPosition = getIntent().getIntExtra("position", 0);


            adapter = new PhotoAdapter(this, urls);
            viewPager.setAdapter(adapter);
            viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            // Called after the adapter is set so the index refers to existing pages; false jumps
            // straight there without scrolling through the earlier pages.
            viewPager.setCurrentItem(startPosition, false);
        }

    }

    /**
     * The RecyclerView callbacks delegate to createHolder and bindHolder, which do the actual
     * inflating and filling of each page.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        private Context context;
        private List<String> urls;

        public PhotoAdapter(Context context, List<String> imageUrls) {
            this.context = context;
            urls = imageUrls;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_load, parent, false);

            return new PhotoViewHolder(view);
        }

        public void bindHolder(PhotoViewHolder holder, int position) {
            // Returns before urls.get would fail on an empty list.
            if (urls.size() <= 0)
                return;
            // Shows the page number counting from one, e.g. position 2 of 5 URLs reads 3/5.
            holder.progressText.setText(position + 1 + "/" + urls.size());
            //Load images
            ImageUtils.loadImage(context, urls.get(position), holder.photoView);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If the image is clicked, go back to the previous page
                    finish();
                }
            });

            //Click to save
            holder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the position this holder was bound with, because the save may run
                    // later, after a permission prompt.
                    clickedPosition = position;
                    PhotoLoaderActivity.this.requestPermissionsToSavePic();
                }
            });
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        //Zoom support imageView
        PhotoView photoView;
        //Current position progress text
        TextView progressText;
        //Save images
        TextView saveButton;

        public PhotoViewHolder(View view) {
            super(view);

            photoView = view.findViewById(R.id.item_image_load);
            progressText = view.findViewById(R.id.showProgress);
            saveButton = view.findViewById(R.id.savePhoto);
        }
    }



    /**
     * Disposing stops pending downloads and copies that still refer to this activity.
     */
    @Override

    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     *
     * @param requestCode The request code passed in requestPermissions(android.app.Activity, String, int, String[])
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding here is what makes EasyPermissions call onPermissionsGranted/Denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only request code 7010, the one requestPermissionsToSavePic uses, triggers the save.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //Save picture if permission is granted
        if (requestCode == 7010) {
            savePicture(clickedPosition);
        }
    }

    /**
     * If the user chose never to be asked again, only the system settings screen can grant the
     * permission, so a dialog leading there is shown; otherwise a short toast reports the refusal.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.message_permission_failed)
                    .setNegativeButton(R.string.bt_cancel)
                    .setPositiveButton(R.string.bt_setting)
                    .build()
                    .show();
        } else {
            Toast.makeText(this, "必要的权限被拒绝", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Request storage permission using EasyPermissions
     */
    public void requestPermissionsToSavePic() {
        // Below API 23 storage permission is granted at install, so the save goes ahead at once;
        // otherwise a missing permission starts a request and the save waits for
        // onPermissionsGranted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, Permissions.STORAGE)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.message_permission_storage),
                    7010,
                    Permissions.STORAGE);
            return;
        }

        savePicture(clickedPosition);
    }

    private void savePicture(int position) {
        if (urls.size() <= 0)
            return;

        // target.get() blocks until Glide has the file, so the fetch runs on the computation
        // scheduler and the copy is handed to the io scheduler, keeping the main thread free.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                //Get image
                FutureTarget<File> target = Glide.with(PhotoLoaderActivity.this)
                        .load(urls.get(position))
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                // If get() throws, onNext is never reached, no file is copied and the error is only logged.
                emitter.onNext(target.get());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        saveFile(file);
                    }

                    public void saveFile(File file) throws Exception {
                        // Pictures directory inside the app's external files area, created on the
                        // first save.
                        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        if (!dir.exists())
                            dir.mkdirs();

                        // The name is the current time in milliseconds, e.g. a value of 1234 gives
                        // 1234.jpg, so successive saves get distinct names.
                        String fileName = System.currentTimeMillis() + ".jpg";
                        File newFile = new File(dir, fileName);
                        // Also inserts a copy into the system image gallery, once the copy is
                        // whole. The file in the app directory stays in place.
                        if (copyFile(file, newFile))
                            MediaStore.Images.Media.insertImage(getContentResolver(), newFile.getPath(), fileName, null);
                    }
                }, throwable -> Log.d("zzz", "报错: " + throwable.getMessage()));

        // Tracked so the subscription can be cancelled from onDestroy.
        disposables.add(disposable);
    }

    /**
     * Copies in 1 KB chunks. Answers whether the whole file was copied; an error is logged and
     * shown as a failed download.
     */
    public boolean copyFile(File source, File destination) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean copied = false;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(destination);
            int len = 0;
            byte buffer[] = new byte[1024];
            // read returns -1 at end of file, which ends the loop; an empty source writes nothing
            // and still counts as copied.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            // Reached only when every chunk was written without an exception.
            copied = true;
        } catch (Exception ex) {
            Log.d("zzz", "报错: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            try {
                // A stream that was never opened is null; the output is closed even if closing
                // the input fails.
                try {
                    if (fis != null) fis.close();
                } finally {
                    if (fos != null) fos.close();
                }
                // A failed copy is turned into an IOException here so it takes the same failure
                // toast path as a failed close.
                if (!copied)
                    throw new IOException("copy failed");
                // copyFile runs on the io scheduler, so each toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("下载成功,下载路径:内部存储设备/com.alvenex.zhangjinggao/pic");

                    }
                });
            } catch (IOException e) {
                // A close failure after a full copy also lands here and reverses the result, so
                // the caller does not add the file to the gallery.
                copied = false;
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("下载失败");

                    }
                });

            }
        }
        return copied;
    }
}
