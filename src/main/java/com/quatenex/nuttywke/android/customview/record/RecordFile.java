/*
 * Renders one file tile whose badges follow the status held in its FileResource: a select
 * checkbox, a delete button, download progress, a waiting marker or a finished marker. Binding
 * happens through setFile, after which the caller must call updateViewStatus, since the
 * constructor's own call runs with no resource bound. Taps, long presses and setProgress write a
 * new status into the resource and then call updateViewStatus, which rebuilds the badges only when
 * that status differs from the one last drawn. Pressing delete hands the resource to the
 * DeleteClickListener.
 */
package com.quatenex.nuttywke.android.customview.record;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.entity.FileResource;

public class RecordFile extends RelativeLayout {

    private ImageView selectCheckBackground;
    private CheckBox selectCheck;
    private ImageView mImageView;
    private ImageButton deleteBtn;

    private RelativeLayout downloadLayout;
    private TextView downloadText;
    private ProgressBar downloadBar;

    private RelativeLayout downloadFinished;
    private RelativeLayout downloadWait;
    private RelativeLayout selectCheckLayout;

    /**
     * Tile kind set by setFile; ADD tiles cannot enter delete mode, and SELECT tiles hide the
     * finished marker.
     */
    public static final int OTHER = 0;   /* file */
    public static final int SELECT = 1;  /* file select */
    public static final int ADD = 2;    /* file add */
    private int type = OTHER;

    public enum Status{
        SELECT,DELETE,WAIT,DOWNLOADING,DOWNLOADED
    }
    private FileResource mfileResource;

    private DeleteClickListener mDeleteClickListener;

    /**
     * Status last drawn; because it starts as SELECT, binding a resource already in SELECT
     * triggers no redraw and leaves the layout's default visibilities.
     */
    private Status mStatus = Status.SELECT;

    private Context mContext;

    public RecordFile(Context context) {
        this(context,null);
    }
    public RecordFile(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public RecordFile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        initView();
    }

    public void initView(){
        LayoutInflater.from(mContext).inflate(R.layout.record_file,this);
        mImageView=(ImageView)findViewById(R.id.file_img);

        selectCheckLayout=(RelativeLayout)findViewById(R.id.file_select_checkbox_layout);
        selectCheckBackground=(ImageView)findViewById(R.id.file_select_checkbox_background);
        selectCheck=(CheckBox)findViewById(R.id.file_select_checkbox);
        deleteBtn=(ImageButton)findViewById(R.id.file_delete);

        downloadLayout=(RelativeLayout)findViewById(R.id.file_download);
        downloadText=(TextView)findViewById(R.id.file_download_progresstext);
        downloadBar=(ProgressBar)findViewById(R.id.file_download_progressbar);
        downloadFinished = (RelativeLayout)findViewById(R.id.file_download_finished);
        downloadWait = (RelativeLayout)findViewById(R.id.file_download_wait);

        // Sizes are integer fractions of a 1920-wide reference: screenWidth 1080 yields
        // 1080*60/1920 = 33 px per side, screenWidth 1920 yields 60.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)selectCheck.getLayoutParams();
        layoutParams.width=layoutParams.height=NuttywkeApplication.screenWidth*60/1920;
        selectCheck.setLayoutParams(layoutParams);

        layoutParams=(RelativeLayout.LayoutParams)deleteBtn.getLayoutParams();
        layoutParams.width=layoutParams.height=NuttywkeApplication.screenWidth*60/1920;
        deleteBtn.setLayoutParams(layoutParams);

        // Runs as well when the box is cleared by updateViewStatus or setStatus, so any status
        // change resets the resource's check flag; it writes to the bound resource, so setFile
        // must come first.
        selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    selectCheckBackground.setVisibility(VISIBLE);
                }else{
                    selectCheckBackground.setVisibility(GONE);
                }
                mfileResource.setIsCheck(isChecked);
            }
        });

        // A tap toggles the checkbox in SELECT and leaves delete mode in DELETE; the download
        // statuses ignore it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mfileResource.getStatus()==Status.SELECT){
                    if(selectCheck.isChecked()){
                        selectCheck.setChecked(false);
                    }else{
                        selectCheck.setChecked(true);
                    }
                }else if(mfileResource.getStatus()==Status.DELETE){
                    setStatus(Status.SELECT);
                    updateViewStatus();
                }
            }
        });

        // Consuming the long press with true keeps the click handler from firing for the same
        // gesture.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(type!=ADD) {
                    setStatus(Status.DELETE);
                    updateViewStatus();
                }
                return true;
            }
        });

        // Acts only in delete mode and only for non-ADD tiles; the listener owns the actual
        // removal.
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type!=ADD) {
                    if (mfileResource.getStatus() == Status.DELETE) {
                        mDeleteClickListener.deleteClickListener(mfileResource);
                    }
                }
            }
        });
        updateViewStatus();
    }

    public void updateViewStatus(){
        // Returns early when unbound or unchanged; otherwise all badges are hidden before the
        // switch, leaving at most one group visible.
        if(mfileResource!=null && mfileResource.getStatus()!=mStatus) {
            mStatus = mfileResource.getStatus();

            selectCheck.setChecked(false);
            selectCheckLayout.setVisibility(GONE);
            deleteBtn.setVisibility(GONE);
            downloadLayout.setVisibility(GONE);
            downloadFinished.setVisibility(GONE);
            downloadWait.setVisibility(GONE);

            switch (mStatus) {
                case SELECT:
                    selectCheckLayout.setVisibility(VISIBLE);
                    break;
                case DELETE:
                    if(type!=ADD) {
                        deleteBtn.setVisibility(VISIBLE);
                    }
                    break;
                case DOWNLOADING:
                    downloadLayout.setVisibility(VISIBLE);
                    break;
                case DOWNLOADED:
                    // A SELECT-type tile in DOWNLOADED therefore shows no badge.
                    if(type!=SELECT) {
                        downloadFinished.setVisibility(VISIBLE);
                    }
                    break;
                case WAIT:
                    downloadWait.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void setImageView(int id){
        mImageView.setImageDrawable(getResources().getDrawable(id));
    }
    public void setImageView(String name){
        // Needs an Activity context for the cast; name is appended directly to IMAGE_PATH, and
        // SOURCE caching stores the original data on disk.
        Glide.with((Activity) mContext)
                .load(StorageDirectory.IMAGE_PATH + name)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mImageView);
    }
    public void setImageViewByURL(String url){
        Glide.with((Activity) mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mImageView);
    }

    public void setFile(int type,FileResource fileResource,DeleteClickListener fileListener){
        this.type=type;
        mfileResource=fileResource;
        mDeleteClickListener=fileListener;
    }

    /**
     * The first report moves WAIT to DOWNLOADING and redraws, then shows the value, so 75 arriving
     * in WAIT displays the bar with "75%"; reports in other statuses are dropped and the value is
     * not clamped here.
     */
    public void setProgress(int progress){
        if(mfileResource.getStatus()==Status.WAIT){
            mfileResource.setStatus(Status.DOWNLOADING);
            updateViewStatus();
        }
        if(mfileResource.getStatus()==Status.DOWNLOADING){
            downloadText.setText(progress + "%");
            downloadBar.setProgress(progress);
        }
    }

    /**
     * Updates the resource and clears the checkbox without redrawing; follow it with
     * updateViewStatus.
     */
    public void setStatus(Status s){
        selectCheck.setChecked(false);
        mfileResource.setStatus(s);
    }

    /**
     * Called with the bound resource when delete is pressed in delete mode.
     */
    public interface DeleteClickListener{
        public void deleteClickListener(FileResource fileResource);
    }
}
