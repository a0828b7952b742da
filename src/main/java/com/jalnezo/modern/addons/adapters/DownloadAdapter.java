/*
 * Lists downloadable files, and each row has one button that either downloads its file into the
 * public MineDev folder or hands the saved copy to another app with an ACTION_VIEW intent.
 * onBindViewHolder picks the row's state by checking whether that file already exists.
 * DownloadTask.onPostExecute rebuilds the same listeners when a download ends. A download click
 * checks the storage permission, clears the row's listeners, may show an Appodeal interstitial,
 * bumps a download counter that can open the rate dialog, and starts a DownloadTask. The task
 * streams the bytes on a worker thread, reports a percentage to the row's WaveLoadingView and
 * checks the static App.isCanceled flag between chunks.
 */
package com.jalnezo.modern.addons.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.jalnezo.modern.addons.App;
import com.jalnezo.modern.addons.R;
import com.jalnezo.modern.addons.dialogs.NiceRateDialog;
import com.jalnezo.modern.addons.model.MapModFile;
import com.jalnezo.modern.addons.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.itangqi.waveloadingview.WaveLoadingView;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    /**
     * The click handlers cast this to Activity and AppCompatActivity, so the adapter must be built
     * with an AppCompatActivity for every click path to work.
     */
    private final Context context;
    /**
     * Binding, the click handlers and DownloadTask all read this list by position, so its order
     * must stay the same while a download runs.
     */
    private final ArrayList<MapModFile> files;

    public DownloadAdapter(Context context, ArrayList<MapModFile> files) {
        this.context = context;
        this.files = files;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated without being attached, because RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_download, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        holder.name.setText(files.get(i).getName());
        // Both the label and the name on disk use the text after the last slash of the link. For
        // "maps/castle.mcworld" that is "castle.mcworld". A link with no slash is used whole,
        // because lastIndexOf gives -1 and substring starts at 0.
        holder.fileName.setText(files.get(i).getLink().substring(files.get(i).getLink().lastIndexOf('/') + 1));
        String fileLink = files.get(holder.getAdapterPosition()).getLink();
        String fileName = fileLink.substring(fileLink.lastIndexOf("/") + 1);
        // Whether a file exists at this path alone decides between the install state and the
        // download state, so a file left in the folder by any earlier run shows as installable.
        File file = new File(Environment.getExternalStoragePublicDirectory("MineDev").getAbsolutePath() + "/" + fileName);

        if (file.exists()) {
            // A green tint and the install icon mark a row whose file is on disk, and
            // onPostExecute applies the same pair after a successful download.
            holder.download.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#349F33")));
            Utils.changeSrc(context, holder.download, R.drawable.install, android.R.color.white);
            // The listener goes on both the button and the whole row, and it reads the row's link
            // again at click time through getAdapterPosition.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PackageManager pm = context.getPackageManager();
                    String link = files.get(holder.getAdapterPosition()).getLink();
                    String fileName = link.substring(link.lastIndexOf("/") + 1);
                    // The file is shared as a content URI through FileProvider. The authority must
                    // match the provider declared in the manifest, and the file must lie under one
                    // of its configured paths, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(context, "com.jalnezo.modern.addons.provider",
                            new File(Environment.getExternalStoragePublicDirectory("MineDev").getAbsolutePath() + "/" + fileName));
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String ext = fileExt(fileName);
                    // The type comes from the lowercased extension that fileExt returns, and
                    // MimeTypeMap gives null for an extension it does not know.
                    String type = mimeTypeMap.getMimeTypeFromExtension(ext);
                    final Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, type);
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setFlags replaces all flags and addFlags ORs in, so both NEW_TASK and the
                    // read grant stay set. The grant lets the receiving app open the content URI.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // getPackageInfo throws NameNotFoundException when the package is absent,
                        // so the intent is started only if this package, or in the fallback the
                        // second one, is installed.
                        pm.getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
                        try {
                            context.startActivity(install);
                        } catch (ActivityNotFoundException ex) {
                            // This is reached when the package is present but no activity accepts
                            // this URI and type.
                            Toast.makeText(context, R.string.no_handler_for_this_type, Toast.LENGTH_LONG).show();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // If the first package is missing, the second package name is checked
                        // before giving up.
                        try {
                            pm.getPackageInfo("com.mojang.minecrafttrialpe", PackageManager.GET_ACTIVITIES);
                            try {
                                context.startActivity(install);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(context, R.string.no_handler_for_this_type, Toast.LENGTH_LONG).show();
                            }
                        } catch (PackageManager.NameNotFoundException notFound) {
                            // Neither package is installed, so nothing is started and the user
                            // only sees a toast.
                            notFound.printStackTrace();
                            Toast.makeText(context, R.string.minecraft_not_found, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            holder.download.setOnClickListener(listener);
            holder.itemView.setOnClickListener(listener);
        } else {
            // The download state has the primary-colour tint and the download icon, the same look
            // onPostExecute restores after a failed download.
            holder.download.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
            Utils.changeSrc(context, holder.download, R.drawable.download, android.R.color.white);
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without write permission the click only requests it and does not start the
                    // download. The adapter position is passed as the request code, so the
                    // activity's result callback receives the row that asked.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, holder.getAdapterPosition());
                    } else {
                        // The listeners are cleared before the task starts, so a second tap cannot
                        // launch another download into the same file. onPostExecute sets them
                        // again unless the download was cancelled.
                        holder.download.setOnClickListener(null);
                        holder.itemView.setOnClickListener(null);
                        // An interstitial is shown only when one can be shown, with its callbacks
                        // cleared first. The task starts right after this call and does not wait
                        // for the ad to close.
                        if (Appodeal.canShow(Appodeal.INTERSTITIAL)) {
                            Appodeal.setInterstitialCallbacks(null);
                            Appodeal.show((Activity) context, Appodeal.INTERSTITIAL, "downloadInter");
                        }
                        // Progress is reset so the wave does not start at the level left by an
                        // earlier download in this holder.
                        holder.loadingView.setProgressValue(0);
                        // The row's link is appended to the base_url string resource to form the
                        // request URL.
                        String url = context.getResources().getString(R.string.base_url) + files.get(holder.getAdapterPosition()).getLink();
                        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        // Download starts are counted in the "settings" preferences. With a stored
                        // 2, this tap makes 3 and, unless "rate" is true, shows the rate dialog
                        // and resets the count to 0, so the dialog comes back three downloads
                        // later. While "rate" is true the count keeps rising past 3 and the dialog
                        // never shows.
                        int count = preferences.getInt("count", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        int newCount = count + 1;
                        editor.putInt("count", newCount).apply();
                        if (newCount == 3 && !preferences.getBoolean("rate", false)) {
                            NiceRateDialog rateDialog = new NiceRateDialog();
                            rateDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog_rate_nice");
                            editor.putInt("count", 0).apply();
                        }
                        // execute queues the task on AsyncTask's serial executor, so two rows
                        // started together download one after the other. The holder is passed so
                        // progress and the final state land on this row's views.
                        new DownloadTask(context, holder).execute(url);
                    }
                }
            };
            holder.download.setOnClickListener(listener);
            holder.itemView.setOnClickListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the views of one item_download row, looked up once when the row is inflated. The
     * fields are package-visible so that the adapter and DownloadTask set them directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        FloatingActionButton download;
        TextView fileName, name;
        WaveLoadingView loadingView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.fileName);
            name = itemView.findViewById(R.id.name);
            loadingView = itemView.findViewById(R.id.loadingView);
            download = itemView.findViewById(R.id.btnDownload);
        }
    }

    /**
     * Downloads one URL on a background thread and updates the given holder. The holder may be
     * rebound to another row while the task runs, so the target name is read from the row that
     * was tapped.
     */
    @SuppressLint("StaticFieldLeak")
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private ViewHolder holder;
        /**
         * This is captured once in the constructor. doInBackground uses it to name the output
         * file, and onPostExecute compares it with the holder's current position.
         */
        private int position;

        public DownloadTask(Context context, ViewHolder holder) {
            this.context = context;
            this.holder = holder;
            this.position = holder.getAdapterPosition();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wave view is hidden again in onPostExecute, which also runs after a cancel or an
            // error.
            holder.loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            String file = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                // connect sends the request, and the status is read next, before the body is
                // streamed.
                connection.connect();

                String status;
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    status = "error";
                } else {
                    status = "success";
                }

                // getContentLength gives -1 when the server sends no length. In that case no
                // progress is published and the wave stays at 0.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                // If the folder cannot be made, opening the output stream throws and the catch
                // returns "error".
                File dir = new File(Environment.getExternalStoragePublicDirectory("MineDev").getAbsolutePath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name comes from the tapped row, as in onBindViewHolder. For
                // "a/b/x.mcpack" this gives "x.mcpack".
                String path = files.get(position).getLink();
                String fileName = path.substring(path.lastIndexOf("/") + 1);

                file = dir + "/" + fileName;
                // FileOutputStream truncates any existing file of the same name.
                output = new FileOutputStream(file);

                // The body is copied in 4096-byte chunks. Each pass sets App.isDownloading and
                // checks App.isCanceled before writing.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    App.isDownloading = true;
                    if (!App.isCanceled) {
                        total += count;
                        if (fileLength > 0) {
                            // total is a long, so total * 100 cannot overflow for large files.
                            // With 2048 of 8192 bytes read, this publishes 25.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                    } else {
                        // On cancel the partial file is deleted, the flag is reset for the next
                        // download and null is returned. onPostExecute then leaves the row with no
                        // click listener until it is bound again.
                        App.isDownloading = false;
                        App.isCanceled = false;
                        input.close();
                        File deleteFile = new File(file);
                        if (deleteFile.exists()) {
                            deleteFile.delete();
                        }
                        return null;
                    }
                }
                // A response other than 200, such as a redirect that is not followed, leaves no
                // file either.
                if (!status.equals("success")) {
                    new File(file).delete();
                }
                return status;
            } catch (Exception e) {
                // A download that breaks off leaves no partial file to be offered for install.
                if (file != null) {
                    new File(file).delete();
                }
                return "error";
            } finally {
                // The finally block runs on every return, including the cancel and error paths, so
                // the streams are closed and the connection is released in each case.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the main thread for each publishProgress call, and the value is a percentage
            // from 0 to 100.
            holder.loadingView.setProgressValue(progress[0]);
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread and clears the shared flag that doInBackground raised while
            // chunks arrived.
            App.isDownloading = false;
            holder.loadingView.setVisibility(View.INVISIBLE);
            // When the holder shows another row by now, every row is bound again from its file
            // after the changes below.
            if (holder.getAdapterPosition() != position) {
                notifyDataSetChanged();
            }
            // A null result means the download was cancelled. Only "success" and "error" give the
            // row new listeners.
            if (result != null) {
                if (result.equals("success")) {
                    // Success gives the row the install look and the same install listener as
                    // onBindViewHolder, which reads the row's link again at click time.
                    holder.download.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#349F33")));
                    Utils.changeSrc(context, holder.download, R.drawable.install, android.R.color.white);
                    final View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PackageManager pm = context.getPackageManager();
                            String link = files.get(holder.getAdapterPosition()).getLink();
                            String fileName = link.substring(link.lastIndexOf("/") + 1);
                            Uri uri = FileProvider.getUriForFile(context, "com.jalnezo.modern.addons.provider",
                                    new File(Environment.getExternalStoragePublicDirectory("MineDev").getAbsolutePath() + "/" + fileName));
                            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                            String ext = fileExt(fileName);
                            String type = mimeTypeMap.getMimeTypeFromExtension(ext);
                            final Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(uri, type);
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                pm.getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
                                try {
                                    context.startActivity(install);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(context, R.string.no_handler_for_this_type, Toast.LENGTH_LONG).show();
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                try {
                                    pm.getPackageInfo("com.mojang.minecrafttrialpe", PackageManager.GET_ACTIVITIES);
                                    try {
                                        context.startActivity(install);
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(context, R.string.no_handler_for_this_type, Toast.LENGTH_LONG).show();
                                    }
                                } catch (PackageManager.NameNotFoundException notFound) {
                                    notFound.printStackTrace();
                                    Toast.makeText(context, R.string.minecraft_not_found, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    };
                    holder.download.setOnClickListener(onClickListener);
                    holder.itemView.setOnClickListener(onClickListener);
                } else {
                    // Any other result restores the download look and listener so the user can
                    // retry, and a no_connection toast is shown.
                    holder.download.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorPrimary)));
                    Utils.changeSrc(context, holder.download, R.drawable.download, android.R.color.white);
                    // This listener matches the download listener in onBindViewHolder.
                    final View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, holder.getAdapterPosition());
                            } else {
                                holder.download.setOnClickListener(null);
                                holder.itemView.setOnClickListener(null);
                                if (Appodeal.canShow(Appodeal.INTERSTITIAL)) {
                                    Appodeal.setInterstitialCallbacks(null);
                                    Appodeal.show((Activity) context, Appodeal.INTERSTITIAL, "downloadInter");
                                }
                                holder.loadingView.setProgressValue(0);
                                String url = context.getResources().getString(R.string.base_url) + files.get(holder.getAdapterPosition()).getLink();

                                SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                int count = preferences.getInt("count", 0);
                                SharedPreferences.Editor editor = preferences.edit();
                                int newCount = count + 1;
                                editor.putInt("count", newCount).apply();
                                if (newCount == 3 && !preferences.getBoolean("rate", false)) {
                                    NiceRateDialog rateDialog = new NiceRateDialog();
                                    rateDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog_rate_nice");
                                    editor.putInt("count", 0).apply();
                                }
                                new DownloadTask(context, holder).execute(url);
                            }
                        }
                    };
                    holder.download.setOnClickListener(onClickListener);
                    holder.itemView.setOnClickListener(onClickListener);
                    Toast.makeText(context, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the lowercased extension of a name or URL, or null when there is no dot. A query
     * after '?' is dropped first, and then the text after the last dot is cut at any '%' or '/'.
     * For "a/Pack.MCPACK?v=2" this gives "mcpack".
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            // This cuts off a percent-encoded tail, so "mcpack%20" becomes "mcpack".
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            // A dot in a directory name, as in "v1.2/file", leaves "2/file" after the last dot,
            // and this cut reduces it to "2".
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }
}
