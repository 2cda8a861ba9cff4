/*
 * Runs the mind-map screen. It loads the saved outline into the Maze view and wires eight toggle
 * buttons to editing, reset, rewarded videos, image export, help and settings, and it drags the
 * map with one finger. Text is kept in app-private files through saveFile and loadFile. The
 * outline goes to 心智圖.txt, and a next-day date goes to dates.txt, which ad_can_click checks to
 * decide whether a cover button blocks the banner. Image export takes two calls in order:
 * Maze.save_paint renders the tree into its vBitmap, then save_paint here writes that bitmap to
 * Downloads.
 */
package com.elsalin.mindmap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener{
    /**
     * Created and given its one load request in loadRewardedVideoAd; showRewardedVideoAd plays it
     * only after loading has finished.
     */
    private RewardedVideoAd AdMobrewardedVideoAd;
    /**
     * Matched in onRequestPermissionsResult so an image export can resume once the storage
     * permission dialog is answered.
     */
    int WRITE_EXTERNAL_STORAGE_REQUEST_CODE=123;
    GestureDetector detector;
    /**
     * Returns true when the banner may be tapped again, that is, when now is later than the day
     * stored in dates.txt.
     */
    public boolean ad_can_click()
    {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        String loadstring = "";
        try {
            loadstring = loadFile("dates.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // A stored yyyy_MM_dd value parses to midnight at the start of that day, and after is
            // strict. So the block lasts until that midnight, and any moment on the stored day
            // already returns true.
            if (d.after(simpleDateFormat.parse(loadstring)))
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
            // A missing file leaves loadstring empty, and an unparsable value also lands here;
            // both allow clicks, so a first run shows the banner uncovered.
            return true;
        }
        return false; 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//限制螢幕 旋轉 只能用豎直顯示
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout, so
        // the map view keeps its size while the edit dialogs are up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        //AdMob
        final Button adProtectButton = findViewById(R.id.adProtect);
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Runs on every layout pass. A banner shorter than 100 pixels is set to exactly 100, so on
        // the next pass the check fails and the size stays put.
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new
                ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (mAdView.getHeight()<100)
                        {
                            ViewGroup.LayoutParams params = mAdView.getLayoutParams();
                            params.height = 100;
                            mAdView.setLayoutParams(params);
                        }
                    }
                });

        mAdView.setAdListener(new AdListener(){
             // Copies the banner's current size to the cover button, hides the button, then shows
             // it again only if the block from an earlier tap is still on.
             @Override
             public void onAdLoaded() {
            // 取得banner寬高
                 ViewGroup.LayoutParams params = adProtectButton.getLayoutParams();
                 params.width = mAdView.getWidth();
                 params.height = mAdView.getHeight();
                 adProtectButton.setLayoutParams(params);
                 adProtectButton.setVisibility(View.GONE);
                 if (!ad_can_click())
                     adProtectButton.setVisibility(View.VISIBLE);
             }

            // 離開app時顯示保護按鈕，並記錄隔天的日期
             @Override
             public void onAdLeftApplication(){
                 adProtectButton.setVisibility(View.VISIBLE);
                 // Tomorrow is saved, so ad_can_click stays false for the rest of today;
                 // Calendar.add rolls over month and year ends. Each save overwrites dates.txt, so
                 // only the latest tap counts.
                 Calendar c = Calendar.getInstance();
                 c.add(Calendar.DATE, 1);
                 SimpleDateFormat simpleDateFormat=new  SimpleDateFormat("yyyy_MM_dd");
                 try {
                     // A failed save only prints the error, and the block then lasts only until
                     // the cover button is hidden by the next onAdLoaded.
                     saveFile("dates.txt", simpleDateFormat.format(c.getTime()));
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
        });//end AdListener



        // One listener serves all eight toggle buttons and dispatches on the view id. Each case
        // first unchecks its button, so the toggles act as push buttons and never stay on.
        View.OnClickListener button_handler = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ToggleButton btn=findViewById(view.getId());
                switch (view.getId()) {
                    case R.id.toggleButton1000://輸入框
                    {
                        btn.setChecked(false);
                        // The outline editor is a dialog with a Done button above a multi-line
                        // field prefilled with the current outline. The hint shows the format Maze
                        // parses, one leading space per level.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getResources().getString(R.string.edit));
                        builder.setMessage(getResources().getString(R.string.content));
                        LinearLayout layout = new LinearLayout(MainActivity.this); //Creating a LinearLayout
                        layout.setOrientation(LinearLayout.VERTICAL); //Defining a vertical orientiation
                        final EditText editText = new EditText(MainActivity.this); //Creating the EditText
                        editText.setText(mazeview.content);
                        editText.setSingleLine(false); //allowing multiple lines
                        editText.setHint("root\n child0\n  child0.0\n  child0.1\n child1\n  child1.0\n  child1.1");
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE); //setting multiple lines when the return key is pressed

                        Button done=new Button(MainActivity.this);
                        done.setText(getResources().getString(R.string.done));

                        layout.addView(done); //Adding the done button to the LinearLayout
                        layout.addView(editText); //Adding the editText to the LinearLayout
                        builder.setView(layout); //Setting the view of the builder to our custom view that contains the EditText
                        // The dialog is created before Done gets its listener because the listener
                        // needs this reference to dismiss the dialog itself; the builder has no
                        // positive button.
                        final AlertDialog dialog=builder.create();
                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Keeps the outline from before this edit so the reset button can
                                // bring it back; only one step back is kept.
                                mazeview.last_content=mazeview.content;
                                String text= editText.getText().toString();
                                // A failed save only prints the error, so the map still updates
                                // and the success toast still shows, but the edit is lost on the
                                // next start.
                                try {
                                    saveFile("心智圖.txt",text);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mazeview.content=text;
                                // initial_all rebuilds the node tree from content and schedules a
                                // redraw.
                                mazeview.initial_all();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }});
                        dialog.show();//Showing the dialog
                    }
                        break;
                    case R.id.toggleButton1001://與原本相同
                        // Recenters the map and swaps back to the outline from before the last
                        // edit. For example, editing A into B sets last_content to A and content
                        // to B; reset shows A, and a second reset still shows A. last_content
                        // starts empty on each start, so before any edit this only recenters.
                        btn.setChecked(false);
                        mazeview.shift_x = 0;
                        mazeview.shift_y = 0;
                        mazeview.content=mazeview.last_content.equals("")?mazeview.content:mazeview.last_content;
                        mazeview.initial_all();
                        break;
                    case R.id.toggleButton1002://reward ad



                        // The three buttons share one action: play the rewarded video if one has
                        // finished loading, otherwise do nothing. The listener ignores rewards.
                        btn.setChecked(false);
                        showRewardedVideoAd();
                        break;
                    case R.id.toggleButton1003://reward ad
                        btn.setChecked(false);
                        showRewardedVideoAd();
                        break;
                    case R.id.toggleButton1004://reward ad
                        btn.setChecked(false);
                        showRewardedVideoAd();
                        break;
                    case R.id.toggleButton1005://儲存圖

                        btn.setChecked(false);
                        // Without the write permission, the export waits for
                        // onRequestPermissionsResult, which makes the same two calls once
                        // permission is granted.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                        }
                        else
                        {
                            // Order matters: the view must first render the tree into vBitmap,
                            // because save_paint here only encodes that bitmap.
                            mazeview.save_paint();
                            save_paint();
                        }
                        break;
                    case R.id.toggleButton1006://說明書
                    {
                        btn.setChecked(false);
                        // The manual and letter texts are joined by a dashed separator.
                        // Linkify.ALL turns any web addresses, email addresses, phone numbers and
                        // map addresses in them into link spans.
                        SpannableString s = new SpannableString("\n"+getResources().getString(R.string.manual)+"\n"
                                +"\n----------------------------------------\n"+"\n"+getResources().getString(R.string.letter));
                        Linkify.addLinks(s, Linkify.ALL);
                        AlertDialog d = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getResources().getString(R.string.readme))
                        .setPositiveButton(android.R.string.yes, null)
                        .setMessage(s)
                        .create();
                        // The movement method is set after show because the dialog's message
                        // TextView is built during show. Without it, the link spans would not
                        // react to taps.
                        d.show();
                        ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                    }
                        break;
                    case R.id.toggleButton1007://設定
                    {
                        btn.setChecked(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getResources().getString(R.string.setting));
                        // The field accepts digits only, so no sign or decimal point can be typed.
                        // The hint shows the current radius, which Node.draw uses as the distance
                        // between rings; 0 stacks every node on the centre.
                        final EditText input = new EditText(getApplicationContext());
                        input.setHint(mazeview.radius+"");
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        builder.setView(input);
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Blank input leaves the radius unchanged and closes the dialog
                                // without a toast.
                                String text=input.getText().toString().trim();
                                if(!text.equals(""))
                                {
                                    try {
                                        mazeview.radius=Integer.parseInt(text);
                                    } catch (NumberFormatException e) {
                                        // Too many digits for an int: ignored like an empty entry.
                                        return;
                                    }
                                    // Redraws the map with the new ring spacing.
                                    mazeview.initial_all();
                                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.sel) +mazeview.radius, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.show();

                    }
                        break;
                }
            }
        };
        for(int i=1000;i<1008;i++) {
            // IDs are looked up by name, so layout IDs toggleButton1000 to toggleButton1007 must
            // all exist. A missing one yields 0 here, and setOnClickListener then fails.
            ToggleButton button = findViewById(getResources().getIdentifier("toggleButton" + i, "id", getPackageName()));
            button.setOnClickListener(button_handler);
            // Every case does the same thing: it shows the button, empties its text, on-text and
            // off-text, and sets the text size to 0, so no label is drawn. Setting the on and off
            // texts matters because ToggleButton swaps its text to one of them whenever its
            // checked state changes, which every click does.
            switch (i) {
                case 1000://輸入框
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
                case 1001://與原本相同
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
                case 1002://reward ad
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
                case 1003://reward ad
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
                case 1004://reward ad
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
                case 1005://儲存圖

                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
                case 1006://說明書
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
                case 1007://設定
                    button.setVisibility(View.VISIBLE);
                    button.setText("");
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(0);
                    break;
            }
        }

        // Loads the outline saved by the editor; when the file can't be opened, as on a first run,
        // the built-in example is used. initial_all must run before the first draw because
        // Maze.onDraw uses root, which only fix_content sets.
        mazeview = findViewById(R.id.maze);
        try {
            mazeview.content=loadFile("心智圖.txt");
        } catch (IOException e) {
            mazeview.content=getResources().getString(R.string.example);
            e.printStackTrace();
        }
        mazeview.initial_all();
        detector=new GestureDetector( this, this);

        // Initializes the Mobile Ads SDK, then requests the first rewarded video.
        MobileAds.initialize(this);
        loadRewardedVideoAd();

    }

    /**
     * Takes the shared rewarded-video instance, attaches a listener whose callbacks all do
     * nothing, and starts one load. It is called once, from onCreate.
     */
    void loadRewardedVideoAd() {

        AdMobrewardedVideoAd =MobileAds.getRewardedVideoAdInstance(this);
        AdMobrewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                                            @Override
                                                            public void onRewardedVideoAdLoaded() {
                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdOpened() {
                                                            }

                                                            @Override
                                                            public void onRewardedVideoStarted() {

                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdClosed() {
                                                            }

                                                            @Override
                                                            public void onRewarded(RewardItem rewardItem) {
                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdLeftApplication() {

                                                            }

                                                            @Override
                                                            public void onRewardedVideoAdFailedToLoad(int i) {
                                                            }

                                                            @Override
                                                            public void onRewardedVideoCompleted() {

                                                            }

                                                        }
        );
        // 載入影片廣告
        AdMobrewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build());
    }
    /**
     * When no video has finished loading, this returns without showing anything.
     */
    public void showRewardedVideoAd() {
        if (AdMobrewardedVideoAd.isLoaded()) {
            AdMobrewardedVideoAd.show();
        }

    }

    /**
     * Last touch position seen by onTouchEvent. It is updated on every event, including
     * ACTION_DOWN, so the first move of a new drag is measured from where the finger landed, not
     * where the last drag ended.
     */
    private float previousX;
    private float previousY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {//用來拖曳圖片
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            // For example, a finger down at (100, 200) then moved to (130, 190) adds 30 to shift_x
            // and -10 to shift_y. Maze.onDraw adds the shift to the view centre, so the map moves
            // right and up by that many pixels.
            case MotionEvent.ACTION_MOVE:
                //計算位移
                float dx = currentX - previousX;
                float dy = currentY - previousY;

                // 更改位移
                mazeview.shift_x+=dx;
                mazeview.shift_y+=dy;
                // Schedules a redraw so the new shift shows.
                mazeview.postInvalidate();

                break;
        }
        //記住上一次的位置
        previousX = currentX;
        previousY = currentY;
        return true;
    }
    /**
     * The mind-map view, assigned in onCreate; the button actions and drags read or write its
     * content, last_content, shift and radius fields.
     */
    Maze mazeview;

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {

            // The request asks for one permission, so its result is at index 0; an interrupted
            // request returns none and counts as refused. The same two-step save as in the click
            // handler runs on success.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //授权失败
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.access), Toast.LENGTH_SHORT).show();
            } else {
                mazeview.save_paint();
                save_paint();
            }
        }
    }
    /**
     * Nothing extra is saved. After recreation, onCreate reloads 心智圖.txt, so an edit survives only
     * if its save succeeded, while last_content and the drag shift start over.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Replaces any earlier contents of the named app-private file. getBytes uses the platform
     * default charset, the same one ByteArrayOutputStream.toString uses in loadFile, so text
     * round-trips between the two.
     */
    public void saveFile(String name,String str) throws Exception{
        FileOutputStream fos=openFileOutput(name, Context.MODE_PRIVATE);
        fos.write(str.getBytes());
        fos.close();
    }
    /**
     * Throws FileNotFoundException, an IOException, when the file has never been written; callers
     * treat that as no saved data.
     */
    public String loadFile(String name) throws IOException {
        FileInputStream fis=openFileInput(name);
        byte[] buffer=new byte[1024];
        ByteArrayOutputStream buf=new ByteArrayOutputStream();
        int n=0;
        // Reads 1024-byte chunks until read reports end of stream, then decodes them as one
        // string, so no character is split between two chunks.
        while((n=fis.read(buffer)) > 0)
        {
            buf.write(buffer,0,n);
        }
        fis.close();
        return(buf.toString());
    }
    public void save_paint() {//儲存圖檔

        try {
            // The PNG goes to the shared Downloads folder under a name from Maze.getTimeName: the
            // time to the second plus a random number from 0 to 998, so two exports in one second
            // rarely share a name.
            File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File pictureFile = new File(mediaStorageDir, Maze.getTimeName() + ".png");// 設定圖片存檔位置
            FileOutputStream fos = new FileOutputStream(pictureFile);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output. compress
                // returns false when the image could not be written.
                if (!mazeview.vBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) // 以PNG壓縮到fos
                    throw new IOException();
                fos.flush();
            } finally {
                fos.close();
            }
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.save)+mediaStorageDir.toString(), Toast.LENGTH_SHORT).show();
            // The broadcast and the scanFile call both ask the media scanner to index the new file
            // so gallery apps can list it.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(pictureFile);
            scanIntent.setData(contentUri);
            sendBroadcast(scanIntent);
            MediaScannerConnection.scanFile(getApplicationContext(),new String[]{pictureFile.toString()},new String[]{"image/png"},null);

        } catch (Exception e) {
            // Any failure lands here, including an unwritable folder or compress returning false,
            // and shows the same message as a refused permission.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.access), Toast.LENGTH_SHORT).show();
        }
    }

}
