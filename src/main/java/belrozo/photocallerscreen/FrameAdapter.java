/*
 * Binds frame image URIs to grid cells, lets the user delete frames past the first twelve, and
 * opens any frame in FullFrame_Activity. Each cell loads its image from frameList with
 * setImageURI. A confirmed delete removes the entry from the shared Utils.arrayList, rewrites the
 * "Calculation" list in TinyDB, and refreshes the grid through Main2Activity.frameAdapter. Tapping
 * an image shows a progress dialog for three seconds, then calls show_INTERSTIAL; its callback
 * starts FullFrame_Activity with the frame URI in the "bg_frame" extra.
 */
package belrozo.photocallerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gtsp.adsdk.AGTAC_AppManage;

import belrozo.photocallerscreen.activity.Main2Activity;
import belrozo.photocallerscreen.util.TinyDB;
import belrozo.photocallerscreen.util.Utils;

import java.util.ArrayList;

/**
 * Shows frame image URIs in a grid. Delete and preview index Utils.arrayList by the bound
 * position, so frameList must hold the same items in the same order.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    /**
     * Used to inflate cells, look up the connectivity service and start the preview; activity is
     * used for the dialogs and the ad call instead.
     */
    private Context mCtx;
    /**
     * Backs getItemCount and the image shown in each cell.
     */
    ArrayList<String> frameList;
    private Activity activity;
    /**
     * Created anew on each confirmed delete rather than in the constructor.
     */
    TinyDB tinyDB;

    public FrameAdapter(Context mCtx, ArrayList<String> frameList,Activity activity) {
        this.mCtx = mCtx;
        this.frameList = frameList;
        this.activity=activity;

    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // With a null parent, the layout params in frame_item's root are not applied, and the
        // RecyclerView supplies default ones.
        View view = inflater.inflate(R.layout.frame_item, null);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FrameViewHolder holder,  final int position) {

        // the first twelve built-in frames cannot be removed
        if(position>11)
        {
            holder.img_remove.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.img_remove.setVisibility(View.GONE);

        }

        // Entries are URI strings, such as the android.resource URIs added by SplashScreen or
        // those restored from TinyDB.
        holder.imageView.setImageURI(Uri.parse(frameList.get(position)));
        holder.img_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;

                // From API 21, the Material alert theme is used; older devices get the default
                // dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setCancelable(true);
                builder.setTitle("delete image")
                        .setMessage("Are you sure you want delete image?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try{

                                    // Removing shifts later items left by one: deleting index 13
                                    // from 15 items leaves 14, and the former index 14 becomes 13.
                                    Utils.arrayList.remove(position);
                                    tinyDB = new TinyDB(mCtx.getApplicationContext());
                                    // Clearing the key before writing makes the stored list match
                                    // Utils.arrayList after the removal.
                                    tinyDB.remove("Calculation");
                                    tinyDB.putListString("Calculation", Utils.arrayList);

                                    // Refreshes through the static adapter held by Main2Activity
                                    // rather than through this instance.
                                    Main2Activity.frameAdapter.notifyDataSetChanged();
                                }
                                catch (Exception e)
                                {
                                    // Any exception, such as an index out of range, is printed and
                                    // otherwise ignored.
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Bound to the activity and dismissed when the delayed runnable runs 3000 ms
                // later.
                final ProgressDialog progressBar =new ProgressDialog(activity);

                progressBar.setTitle("Loading...");
                progressBar.setMessage("Please Wait");
                progressBar.show();

                // The Handler is created on the UI thread, so the runnable runs there and may
                // touch the dialog and start activities.
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        progressBar.dismiss();
                        // Both branches make the same show_INTERSTIAL call, so the connection
                        // result does not change what follows.
                        if (isOnline()) {

                            AGTAC_AppManage.getInstance(activity).show_INTERSTIAL(activity,new AGTAC_AppManage.MyCallback() {
                                @Override
                                public void callbackCall() {

                                    Intent i= new Intent(activity,FullFrame_Activity.class);
                                    i.putExtra("bg_frame",Utils.arrayList.get(position));
                                    // NEW_TASK lets mCtx start the activity even when it is not an
                                    // Activity context.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mCtx.startActivity(i);

                                }
                            });
                        }
                        else {

                            AGTAC_AppManage.getInstance(activity).show_INTERSTIAL(activity,new AGTAC_AppManage.MyCallback() {
                                @Override
                                public void callbackCall() {

                                    Intent i= new Intent(activity,FullFrame_Activity.class);
                                    i.putExtra("bg_frame",Utils.arrayList.get(position));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mCtx.startActivity(i);

                                }
                            });

                        }
                    }
                }, 3000);



            }
        });

    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo gives null;
     * otherwise it is true only while that network is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;


        } else {
            return false;


        }

    }

    @Override
    public int getItemCount() {
        return frameList.size();
    }

    /**
     * Caches the frame image and its remove icon for each cell.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView,img_remove;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item);
            img_remove = itemView.findViewById(R.id.img_remove);
        }

    }
}
