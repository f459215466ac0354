/*
 * Shows one family member's medical records in two switchable layouts, beside a sliding side list
 * of members. onCreate reads a uid and name from the launching Intent. buildRecordLayouts then
 * walks that user's diagnosis rows twice: buildDiseaseLayout groups them into one card per disease
 * name, and buildYearLayout draws a timeline with a heading for each year, listing each row's
 * drugs. Each record row and media button gets an integer view id, and the record's dgid or file
 * name is stored under that id in dgidMap, picPaths or videoPaths. loadUsers fills the side list
 * from the user table, and onClick, the context menu and onKeyDown handle switching, new records
 * and deleting members.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.DatabaseHelper;
import com.solrevo.medicalrecord.app.view.SlidingMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the new-record button and the action-bar ids handled in
 * onClick. Several fields are package-private, and the listener objects created here all receive
 * this activity.
 */
public class MainActivity extends ActivityActionBar implements View.OnClickListener {
    /**
     * Replaced with a new DatabaseHelper by loadUsers and by each builder, so onClick and
     * onContextItemSelected use whichever helper was created last.
     */
    DatabaseHelper dbHelper;
    private Cursor userCursor;
    /**
     * Backing list of row maps for listAdapter. Each loadUsers call appends to it without
     * clearing, so a caller that reloads must clear it first, as onClick does.
     */
    List userItems = new ArrayList();
    SimpleAdapter listAdapter;
    /**
     * Static, so every MainActivity instance shares it, yet findViews assigns it through this.
     * Screens 0 and 1 are the two positions that onClick and onKeyDown switch between.
     */
    public static SlidingMenuView slidingMenu;
    private ListView peopleList;
    private ImageView switchButton;
    private ImageView newRecordButton;
    /**
     * The uid extra from the launching Intent. It stays 0 when the Intent carries no extras, and
     * then neither record layout is built.
     */
    int userId;
    private String userName;
    /**
     * Truncates density times dp plus one. For density 2.0 and 5 dp, 10 + 1 gives 11 px; for
     * density 1.5 and 85 dp, 127.5 + 1 = 128.5 truncates to 128 px.
     */
    public static int dipToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 1.0F);
    }


    /**
     * Order matters here. Both builders share diseaseCount, btId and dgidMap, and
     * buildDiseaseLayout runs first, so buildYearLayout starts with diseaseCount already advanced.
     * diseaseCount starts at 0 on every build.
     */
    final void buildRecordLayouts() {
        diseaseCount = 0;
        buildDiseaseLayout();
        buildYearLayout();

    }

    /**
     * Must run before loadUsers, which uses newRecordButton and peopleList. The builders look up
     * both record containers on their own, so buildRecordLayouts can run before this method.
     */
    private void findViews() {

        this.peopleList = ((ListView) findViewById(R.id.list_people));
        this.slidingMenu = ((SlidingMenuView) findViewById(R.id.main_menu_view));
        this.newRecordButton = ((ImageView) findViewById(R.id.rl_new));
        this.actionName = ((TextView) findViewById(R.id.action_name));
        this.switchButton = ((ImageView) findViewById(R.id.actionbar_display));
        this.diseaseLayout = ((LinearLayout) this.findViewById(R.id.ll_main1));
        this.dateLayout = ((LinearLayout) this.findViewById(R.id.ll_main2));

    }

    /**
     * Rebuilds the side list: one row per user name, followed by two fixed rows. Each call opens a
     * new DatabaseHelper and replaces the adapter and listeners on peopleList.
     */
    final void loadUsers() {
        this.newRecordButton.setOnClickListener(this);//总添加新记录按钮

        this.dbHelper = new DatabaseHelper(this);

        // Reads every user name, in whatever order the database returns them.
        this.userCursor = this.dbHelper
                .rawQuery("select name from user");// 查询数据库里的用户信息

        while (this.userCursor
                .moveToNext()) {// moveToNext() 移动到下一个 cursor 的下一行 应用在侧滑栏展示用户名称item（有多少用户就执行多少次）

            // getColumnIndex 相当于得到一个列索引的变量 相应getString（）方法就可以取得列套一这个项的值。然后将这些数据放进去 UserItems.add(map）里，用于之后listview 的显示
            String userName = this.userCursor
                    .getString(this.userCursor.getColumnIndex("name"));

            // Each row is a map keyed by the adapter's from-keys. User rows store null under
            // list_icon; the two fixed rows leave that key out entirely.
            Map itemUsername = new HashMap();

            itemUsername.put("list_tv", userName);
            itemUsername.put("list_iv", R.drawable.icon_people);
            itemUsername.put("list_icon", null);
            this.userItems.add(itemUsername);

        }

        Map settingsItem = new HashMap();
        settingsItem.put("list_tv", "设置");
        settingsItem.put("list_iv", R.drawable.icon_setting);
        Map addMemberItem = new HashMap();
        addMemberItem.put("list_tv", "添加新成员");
        addMemberItem.put("list_iv", R.drawable.icon_addpeople);
        // The settings map is created first but added last, so the list always ends with the
        // add-member row and then the settings row.
        this.userItems.add(addMemberItem);
        this.userItems.add(settingsItem);
        this.userCursor.close();

        // SimpleAdapter是一个简单的适配器，可以用于List的每个item的View用户自定义的资源文件来显示图片和文本。
        // 参数依此为： 1.上下文 2.list数组（填充控件） 3.界面布局id 4.动态数组与条目布局对应的key值 5.条目布局里相应的界面控件
        this.listAdapter = new SimpleAdapter(this.getApplicationContext(),
                this.userItems, R.layout.listview_style, new String[]{
                "list_tv", "list_iv", "list_icon"}, new int[]{
                R.id.list_tv, R.id.list_iv, R.id.list_iv_icon_choose});

        // Plain taps go to MedicalFolderItemClickListener and long presses to
        // MainItemLongClickListener, and both listeners are handed this activity.
        this.peopleList.setAdapter(this.listAdapter);
        this.peopleList
                .setOnItemLongClickListener(new MainItemLongClickListener(this));

        this.peopleList
                .setOnItemClickListener(new MedicalFolderItemClickListener(this));

        // Registering the list lets a long-pressed row open the menu from onCreateContextMenu;
        // onContextItemSelected then reads that row's list_tv text.
        this.registerForContextMenu(this.peopleList);

    }


    LinearLayout diseaseLayout;
    LinearLayout dateLayout;
    /**
     * Fixed 100-slot tables. The builders reset them to "" and then fill them by diseaseCount,
     * which records which disease names and which years already have a layout.
     */
    private String[] diseaseNames = new String[100];
    private String[] diagnosisYears = new String[100];
    private Cursor diagnosisCursor;
    private Cursor drugCursor;
    TextView actionName;
    MediaPlayer mediaPlayer;


    /**
     * Overwritten by buildYearLayout with each row's voiceFile column before the row's buttons are
     * chosen.
     */
    String voicePath = "";
    /**
     * Holds the dgid of the row buildDiseaseLayout is on. buildYearLayout declares a local of the
     * same name.
     */
    private int dgid;

    /**
     * Counts disease cards first and year headings after them within one build. With 3 names and 2
     * years, the cards use slots 0 to 2, the years use 3 and 4, and the count ends at 5.
     */
    private int diseaseCount = 0;
    /**
     * Position of the current row within its year: set to 1 at a year heading and raised by each
     * later row of a year already seen.
     */
    private int yearCount = 0;
    /**
     * True until the display button shows the date layout; each press of actionbar_display flips
     * it.
     */
    private boolean flag_disease = true;

    /**
     * Screen width in pixels, read in onCreate. Only the value 720 selects the narrower
     * media-button strip.
     */
    private int screenWidth;
    private LinearLayout currentCardLayout;
    /**
     * Maps a disease name to its card, so that later rows of the same name are appended to the
     * card the first row built.
     */
    private Map diseaseCards = new HashMap();

    /**
     * Neither is ever reset, so each rebuild keeps numbering media buttons upward and adds new
     * keys to picPaths, videoPaths and videoBtId.
     */
    private int picId= 0;
    private int videoId = 0;

    /**
     * Next view id for a record's date text. Each builder resets it to 0 and uses it as the key
     * into dgidMap.
     */
    private int btId= 0;
    Map picPaths = new HashMap();
    Map videoPaths = new HashMap();
    Map dgidMap = new HashMap();
    Map videoBtId = new HashMap();
    Map dateUpdateBtId=new HashMap();
    Map buttonExtras = new HashMap();

    /**
     * Fills dateLayout from the user's diagnosis rows, newest time first. A row whose year is not
     * yet in diagnosisYears adds a year heading and a row with a start marker. A row whose year
     * was already seen adds a row with a continuing or closing line. Every row shows month.day,
     * the disease name, voice and picture buttons when present, and a numbered drug list.
     */
    private void buildYearLayout() {
        dateLayout = (LinearLayout) findViewById(R.id.ll_main2);

        dbHelper=new DatabaseHelper(this);

        // Same query and ordering as in buildDiseaseLayout, so both builders visit the same rows
        // in the same order.
        String s = "select * from diagnosis where uid=" + String.valueOf(userId)
                + " ORDER BY time desc";//时间降序
        diagnosisCursor = dbHelper.rawQuery(s);

        for (int i = 0; i < diagnosisYears.length; i++) {
            diagnosisYears[i] = "";
        }

        // Because both builders give every row exactly one id from 0 upward over the same rows, id
        // n maps to the same dgid in both passes; this pass rewrites each dgidMap key with an
        // equal value.
        btId=0;
        while (this.diagnosisCursor
                .moveToNext()) {

            int unid = this.diagnosisCursor.getInt(this.diagnosisCursor
                    .getColumnIndex("uid"));

            String diseaseName = this.diagnosisCursor
                    .getString(this.diagnosisCursor.getColumnIndex("diseaseName"));


            String time = this.diagnosisCursor
                    .getString(this.diagnosisCursor.getColumnIndex("time"));

            String year = this.diagnosisCursor
                    .getString(this.diagnosisCursor.getColumnIndex("year"));// 年

            // The count returned for this row's year and uid. It decides which marker the row
            // gets.
            int count = dbHelper.countWhereTwo("diagnosis","year","uid",year,String.valueOf(unid));


            // A row counts as having voice only when voiceFile is neither null nor empty, but as
            // having a picture whenever screenShotName is not null.
            voicePath= this.diagnosisCursor.getString(this.diagnosisCursor.getColumnIndex("voiceFile"));
            String picName= this.diagnosisCursor.getString(this.diagnosisCursor.getColumnIndex("screenShotName"));
            int dgid= this.diagnosisCursor.getInt(this.diagnosisCursor.getColumnIndex("dgid"));
            // Scans all 100 slots, not only those filled so far; j ends at 1 if any slot equals
            // this year.
            String[] arrayOfString = this.diagnosisYears;
            // j为1表示之前已有相同年份
            int j = 0;
            int k = arrayOfString.length;
            for (int m = 0; m < k; m++) {

                String str = arrayOfString[m];

                if (year.equals(str))
                    j = 1;// 若存在相同年份则变量j赋值为1
            }

            if (j != 0) {//若有相同年份

                // Example: in a year with count 3, the heading row sets yearCount to 1, the next
                // row makes it 2 and gets line22, and the third makes it 3, equal to count, and
                // gets the closing line3.
                yearCount++;

                RelativeLayout localRelativeLayout60 = new RelativeLayout(this);
                LinearLayout.LayoutParams localLayoutParams269 = new LinearLayout.LayoutParams(
                        -1, -2);
                localLayoutParams269.gravity = 80;//底部
                localRelativeLayout60.setBackgroundColor(Color.rgb(249, 247, 243));
                localRelativeLayout60.setLayoutParams(localLayoutParams269);

                GridLayout localGridLayout19 = new GridLayout(this);
                RelativeLayout.LayoutParams localLayoutParams270 = new RelativeLayout.LayoutParams(
                        -1, -2);
                localLayoutParams270.setMargins(dipToPx(this, 5.0F), 0, 0, 0);
                localGridLayout19.setColumnCount(3);
                localGridLayout19.setLayoutParams(localLayoutParams270);

                TextView localTextView54 = new TextView(this);
                LinearLayout.LayoutParams localLayoutParams271 = new LinearLayout.LayoutParams(
                        -2, -2);

                localTextView54.setTextSize(17.0F);
                // The view id is the key under which dgidMap stores this record's dgid, so the
                // row's tap and long-press listeners share one lookup key.
                localTextView54.setId(this.btId++);
                this.dgidMap.put(this.btId-1, dgid);
                localTextView54
                        .setOnClickListener(new OpenIllDetailClickListener(this));
                localTextView54
                        .setOnLongClickListener(new RecordLongClickListener(this));
                // For a time of the form yyyy-MM-dd this leaves MM.dd. A time shorter than five
                // characters throws StringIndexOutOfBoundsException.
                localTextView54.setText(time.replace("-", ".").substring(5));
                localTextView54.setLayoutParams(localLayoutParams271);

                ImageView localImageView56 = new ImageView(this);
                GridLayout.LayoutParams localLayoutParams272 = new GridLayout.LayoutParams();
                localLayoutParams272.height = dipToPx(this, 85.0F);
                localLayoutParams272.setMargins(dipToPx(this, 5.0F), 0,
                        dipToPx(this, 2.0F), 0);

                // The closing line3 is used for the last row of a year, or for any later row of a
                // year with exactly 2 rows. It takes wrap height and a negative top margin of 7
                // dp, so it overlaps the row above.
                if (count==2 || yearCount == count) {// 同一年只有两条记录或为该年最后一条记录

                    localImageView56.setImageResource(R.drawable.line3);
                    localLayoutParams272.height = -2;
                    localLayoutParams272.setMargins(dipToPx(this, 5.0F),
                            -dipToPx(this, 7.0F), dipToPx(this, 2.0F), 0);

                } else {
                    localImageView56.setBackgroundResource(R.drawable.line22);
                }
                localImageView56.setLayoutParams(localLayoutParams272);

                RelativeLayout localRelativeLayout61 = new RelativeLayout(this);
                localRelativeLayout61.setLayoutParams(new LinearLayout.LayoutParams(-1,
                        dipToPx(this, 85.0F)));

                TextView localTextView55 = new TextView(this);
                RelativeLayout.LayoutParams localLayoutParams274 = new RelativeLayout.LayoutParams(
                        -2, -2);
                localTextView55.setId(1);
                localTextView55.setText(diseaseName);
                localTextView55.setTextSize(17.0F);
                localRelativeLayout61.addView(localTextView55);
                localTextView55.setLayoutParams(localLayoutParams274);
                // 若录音调用视频键，若截屏调用图片键
                if (voicePath != null && !voicePath.equals("") && picName!=null) {// 二者都存在
                    LinearLayout localLinearLayout20 = new LinearLayout(this);
                    LinearLayout.LayoutParams localLayoutParams283=null;
                    // On the first build in onCreate screenWidth is still 0, so that build takes
                    // the 285 dp width; the rebuild after the metrics are read uses the real
                    // width.
                    if (screenWidth==720){
                        localLayoutParams283 = new LinearLayout.LayoutParams(dipToPx(this,265.0F), -2);

                    }else
                        localLayoutParams283 = new LinearLayout.LayoutParams(dipToPx(this,285.0F), -2);


                    localLinearLayout20.setGravity(5);
                    localLinearLayout20.setLayoutParams(localLayoutParams283);

                    ImageButton localImageButton19 = new ImageButton(this);
                    localImageButton19.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(
                            this, 20.0F), dipToPx(this, 20.0F)));
                    // The id comes from videoId, and the voice path and the button itself are
                    // stored under that same id.
                    localImageButton19.setId(videoId++);
                    videoPaths.put(videoId-1, voicePath);
                    videoBtId.put(videoId-1,localImageButton19);

                    localImageButton19.setOnClickListener(new VoicePlayClickListener(this));
                    localImageButton19
                            .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    localImageButton19.setBackgroundResource(R.drawable.btn_video);

                    ImageView localImageView57 = new ImageView(this);
                    LinearLayout.LayoutParams localLayoutParams276 = new LinearLayout.LayoutParams(
                            dipToPx(this, 15.0F), dipToPx(this, 5.0F));
                    localLayoutParams276.setMargins(0, 0, dipToPx(this, 3.0F), 0);
                    localImageView57.setBackgroundColor(Color.alpha(0));
                    localImageView57.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    localImageView57.setImageResource(R.drawable.btn_line2);

                    ImageButton picButton = new ImageButton(this);
                    LinearLayout.LayoutParams localLayoutParams277 = new LinearLayout.LayoutParams(dipToPx(
                            this, 20.0F), dipToPx(this, 20.0F));
                    // Picture buttons number from picId on their own, so a picture id can equal a
                    // voice id or a date-text id.
                    picButton.setId(picId++);
                    picButton.setLayoutParams(localLayoutParams277);
                    picPaths.put(picId-1, picName);
                    picButton.setOnClickListener(new PhotoPreviewClickListener(this));
                    picButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    picButton.setBackgroundResource(R.drawable.btn_pic);

                    localLinearLayout20.addView(localImageButton19);
                    localLinearLayout20.addView(localImageView57);
                    localLinearLayout20.addView(picButton);
                    localRelativeLayout61.addView(localLinearLayout20);

                } else if ((voicePath == null || voicePath.equals("")) && picName==null
                        ) {// 二者都无

                } else {
                    LinearLayout localLinearLayout20 = new LinearLayout(this);
                    LinearLayout.LayoutParams localLayoutParams283 =null;
                    if (screenWidth==720){
                        localLayoutParams283 = new LinearLayout.LayoutParams(dipToPx(this,265.0F), -2);

                    }else
                        localLayoutParams283 = new LinearLayout.LayoutParams(dipToPx(this,285.0F), -2);
                    localLinearLayout20.setGravity(5);
                    localLinearLayout20.setLayoutParams(localLayoutParams283);
                    if (voicePath != null && !voicePath.equals("")) {
                        ImageButton localImageButton19 = new ImageButton(this);
                        localImageButton19.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(
                                this, 20.0F), dipToPx(this, 20.0F)));
                        localImageButton19.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        localImageButton19.setId(videoId++);
                        videoPaths.put(videoId-1, voicePath);
                        videoBtId.put(videoId-1,localImageButton19);
                        localImageButton19.setOnClickListener(new VoicePlayClickListener(this));

                        localImageButton19.setBackgroundResource(R.drawable.btn_video);
                        localLinearLayout20.addView(localImageButton19);
                    } else {
                        ImageButton picButton = new ImageButton(this);
                        picButton.setLayoutParams(new LinearLayout.LayoutParams(
                                dipToPx(this, 20.0F), dipToPx(this, 20.0F)));

                        picButton.setId(picId++);
                        picPaths.put(picId-1, picName);
                        picButton.setOnClickListener(new PhotoPreviewClickListener(this));
                        picButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        picButton.setBackgroundResource(R.drawable.btn_pic);
                        localLinearLayout20.addView(picButton);
                    }

                    localRelativeLayout61.addView(localLinearLayout20);

                }

                TextView localTextView56 = new TextView(this);
                RelativeLayout.LayoutParams localLayoutParams288 = new RelativeLayout.LayoutParams(
                        -1, -1);
                // Both rules refer to the disease-name text by its id 1, which is unique inside
                // this RelativeLayout, so the drug line sits relative to the name.
                localLayoutParams288.addRule(3, localTextView55.getId());
                localLayoutParams288.addRule(5, localTextView55.getId());
                localTextView56.setLayoutParams(localLayoutParams288);
                localTextView56.setTextColor(Color.rgb(162, 162, 162));
                localTextView56.setGravity(16);
                localTextView56.setTextSize(13.0F);

                String dgids=String.valueOf(dgid);
                // One extra query per record, selecting this record's rows from the drug table by
                // dgid.
                this.drugCursor = dbHelper.rawQuery("select * from drug where dgid=" + dgids);

                StringBuilder localStringBuilder1 = new StringBuilder();
                int i1 = 0;

                // The first drug adds the 药品： prefix, and each drug is numbered in order: drugs A
                // and B give 药品：1、A。2、B。. A record with no drugs leaves the text empty.
                while (this.drugCursor.moveToNext()) {
                        // getName方法获得药物的名称

                        if(i1==0)
                            localStringBuilder1.append("药品：");

                        i1++;
                        String drugName = this.drugCursor
                                .getString(this.drugCursor
                                        .getColumnIndex("name"));
                        String temp1=String.valueOf(i1);
                        localStringBuilder1= (localStringBuilder1.append(temp1
                                + "、" + drugName + "。"));
                }
                this.drugCursor.close();

                localTextView56.setText(localStringBuilder1);
                localRelativeLayout61.addView(localTextView56);

                localGridLayout19.addView(localTextView54);
                localGridLayout19.addView(localImageView56);
                localGridLayout19.addView(localRelativeLayout61);
                localRelativeLayout60.addView(localGridLayout19);

                // Rows are appended in query order, directly under the heading that their year's
                // first row added.
                this.dateLayout.addView(localRelativeLayout60);

            } else {

                // A new year restarts the row position, so the closing-line test in the other
                // branch compares against this year's count.
                yearCount = 1;
                // Year slots are indexed by diseaseCount, the counter buildDiseaseLayout also
                // advances, so they follow this build's cards. More than 100 cards and years
                // together throw ArrayIndexOutOfBoundsException.
                this.diagnosisYears[this.diseaseCount] = year;
                TextView textYear = new TextView(this);
                LinearLayout.LayoutParams localLayoutParams293 = new LinearLayout.LayoutParams(-1, -2);
                textYear.setTextColor(Color.rgb(250, 135, 112));
                textYear.setTextSize(25.0F);
                textYear.setText(year);
                textYear.setLayoutParams(localLayoutParams293);

                RelativeLayout localRelativeLayout63 = new RelativeLayout(this);
                LinearLayout.LayoutParams localLayoutParams294 = new LinearLayout.LayoutParams(
                        -1, -2);
                localLayoutParams294.gravity = 80;//底部
                localRelativeLayout63.setBackgroundColor(Color.rgb(249, 247, 243));
                localRelativeLayout63.setLayoutParams(localLayoutParams294);

                GridLayout localGridLayout20 = new GridLayout(this);
                RelativeLayout.LayoutParams localLayoutParams295 = new RelativeLayout.LayoutParams(
                        -1, -2);
                localLayoutParams295.setMargins(dipToPx(this, 5.0F), 0, 0, 0);
                localGridLayout20.setColumnCount(3);
                localGridLayout20.setLayoutParams(localLayoutParams295);

                TextView textDate = new TextView(this);
                LinearLayout.LayoutParams localLayoutParams296 = new LinearLayout.LayoutParams(-2, -2);

                textDate.setTextSize(17.0F);
                // Takes an id from the same btId sequence as the later rows, keeping one id per
                // row.
                textDate.setId(this.btId++);

                this.dgidMap.put(this.btId-1, dgid);
                textDate.setOnClickListener(new OpenIllDetailClickListener(this));
                textDate.setOnLongClickListener(new RecordLongClickListener(this));
                textDate.setText(time.replace("-", ".").substring(5));
                textDate.setLayoutParams(localLayoutParams296);

                ImageView localImageView69 = new ImageView(this);
                GridLayout.LayoutParams localLayoutParams297 = new GridLayout.LayoutParams();
                // A year with a single record gets only the round marker. Otherwise an 85 dp line1
                // starts a line that the year's later rows continue.
                if (count==1){

                    localImageView69.setImageResource(R.drawable.linecircle);
                    localLayoutParams297.setMargins(dipToPx(this, 5.0F),
                            dipToPx(this, 8.0F), dipToPx(this, 2.0F), 0);
                }else{

                    localImageView69.setBackgroundResource(R.drawable.line1);
                    localLayoutParams297.height = dipToPx(this,85F);
                    localLayoutParams297.setMargins(dipToPx(this, 5.0F),
                            dipToPx(this, 8.0F), dipToPx(this, 2.0F), 0);
                }

                localImageView69.setLayoutParams(localLayoutParams297);

                RelativeLayout localRelativeLayout64 = new RelativeLayout(this);
                localRelativeLayout64.setLayoutParams(new LinearLayout.LayoutParams(-1,
                        dipToPx(this, 85.0F)));

                TextView textDiseaseName = new TextView(this);
                textDiseaseName.setId(1);
                RelativeLayout.LayoutParams localLayoutParams299 = new RelativeLayout.LayoutParams(
                        -2, -2);
                textDiseaseName.setText(diseaseName);
                textDiseaseName.setTextSize(17.0F);
                localRelativeLayout64.addView(textDiseaseName);
                textDiseaseName.setLayoutParams(localLayoutParams299);

                if (voicePath != null && !voicePath.equals("") && picName!=null) {// 二者都存在
                    LinearLayout localLinearLayout21 = new LinearLayout(this);
                    LinearLayout.LayoutParams localLayoutParams308=null;
                    if (screenWidth==720){
                        localLayoutParams308 = new LinearLayout.LayoutParams(dipToPx(this,265.0F), -2);
                    }else
                        localLayoutParams308 = new LinearLayout.LayoutParams(dipToPx(this,285.0F), -2);
                    localLinearLayout21.setGravity(5);
                    localLinearLayout21.setLayoutParams(localLayoutParams308);

                    ImageButton localImageButton21 = new ImageButton(this);
                    localImageButton21.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(
                            this, 20.0F), dipToPx(this, 20.0F)));
                    localImageButton21.setId(videoId++);
                    videoPaths.put(videoId-1, voicePath);
                    videoBtId.put(videoId-1,localImageButton21);
                    localImageButton21.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    localImageButton21.setOnClickListener(new VoicePlayClickListener(this));

                    localImageButton21.setBackgroundResource(R.drawable.btn_video);

                    ImageView localImageView71 = new ImageView(this);
                    LinearLayout.LayoutParams localLayoutParams311 = new LinearLayout.LayoutParams(
                            dipToPx(this, 15.0F), dipToPx(this, 5.0F));
                    localLayoutParams311.setMargins(0, 0, dipToPx(this, 3.0F), 0);
                    localImageView71.setBackgroundColor(Color.alpha(0));
                    localImageView71.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    localImageView71.setImageResource(R.drawable.btn_line2);


                    ImageButton picButton = new ImageButton(this);
                    LinearLayout.LayoutParams localLayoutParams312 = new LinearLayout.LayoutParams(dipToPx(
                            this, 20.0F), dipToPx(this, 20.0F));
                    picButton.setId(picId++);
                    picButton.setLayoutParams(localLayoutParams312);
                    picPaths.put(picId-1, picName);
                    picButton.setOnClickListener(new PhotoPreviewClickListener(this));
                    picButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    picButton.setBackgroundResource(R.drawable.btn_pic);

                    localLinearLayout21.addView(localImageButton21);
                    localLinearLayout21.addView(localImageView71);
                    localLinearLayout21.addView(picButton);
                    localRelativeLayout64.addView(localLinearLayout21);

                } else if ((voicePath == null || voicePath.equals("")) && picName==null
                        ) {// 二者都无

                } else {
                    LinearLayout localLinearLayout27 = new LinearLayout(this);
                    LinearLayout.LayoutParams localLayoutParams319 = null;
                    if (screenWidth==720){

                        localLayoutParams319 = new LinearLayout.LayoutParams(dipToPx(this,265.0F), -2);
                    }else
                        localLayoutParams319 = new LinearLayout.LayoutParams(dipToPx(this,285.0F), -2);
                    localLinearLayout27.setGravity(5);
                    localLinearLayout27.setLayoutParams(localLayoutParams319);
                    if (voicePath != null && !voicePath.equals("")) {

                        ImageButton localImageButton22 = new ImageButton(this);
                        localImageButton22.setLayoutParams(new LinearLayout.LayoutParams(dipToPx(
                                this, 20.0F), dipToPx(this, 20.0F)));
                        localImageButton22.setId(videoId++);
                        videoPaths.put(videoId-1, voicePath);
                        videoBtId.put(videoId-1,localImageButton22);
                        localImageButton22.setOnClickListener(new VoicePlayClickListener(this));
                        localImageButton22.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        localImageButton22.setBackgroundResource(R.drawable.btn_video);


                        localLinearLayout27.addView(localImageButton22);

                    } else {
                        ImageButton localImageButton22 = new ImageButton(this);
                        localImageButton22.setLayoutParams(new LinearLayout.LayoutParams(
                                dipToPx(this, 20.0F), dipToPx(this, 20.0F)));
                        localImageButton22.setId(picId++);
                        picPaths.put(picId-1, picName);
                        localImageButton22.setOnClickListener(new PhotoPreviewClickListener(this));
                        localImageButton22.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        localImageButton22.setBackgroundResource(R.drawable.btn_pic);
                        localLinearLayout27.addView(localImageButton22);
                    }

                    localRelativeLayout64.addView(localLinearLayout27);

                }

                TextView localTextView58 = new TextView(this);
                RelativeLayout.LayoutParams localLayoutParams323 = new RelativeLayout.LayoutParams(-1, -1);
                localLayoutParams323.addRule(3, textDiseaseName.getId());
                localLayoutParams323.addRule(5, textDiseaseName.getId());
                localTextView58.setLayoutParams(localLayoutParams323);
                localTextView58.setTextColor(Color.rgb(162, 162, 162));
                localTextView58.setGravity(16);
                localTextView58.setTextSize(13.0F);

                String dgids=String.valueOf(dgid);
                this.drugCursor = dbHelper.rawQuery("select * from drug where dgid=" + dgids);

                StringBuilder localStringBuilder6 = new StringBuilder();
                int i2 = 0;

                while (this.drugCursor.moveToNext()) {

                    if(i2==0)
                        localStringBuilder6.append("药品：");
                    i2++;
                    String drugName = this.drugCursor
                            .getString(this.drugCursor
                                    .getColumnIndex("name"));
                    String temp=String.valueOf(i2);
                    localStringBuilder6=  (localStringBuilder6.append(temp
                            + "、" + drugName+ "。"));

                }
                this.drugCursor.close();



                localTextView58.setText(localStringBuilder6);
                localRelativeLayout64.addView(localTextView58);

                localGridLayout20.addView(textDate);
                localGridLayout20.addView(localImageView69);
                localGridLayout20.addView(localRelativeLayout64);
                localRelativeLayout63.addView(localGridLayout20);

                // The heading goes in before the row, so each year's first record appears directly
                // below its year.
                this.dateLayout.addView(textYear);
                this.dateLayout.addView(localRelativeLayout63);

                // Counts one slot per new year, continuing after the disease cards' slots; the
                // next new year writes its name into the next slot.
                diseaseCount++;

            }
        }
        // The cursor is closed once every row is drawn. The per-record drug cursors were each
        // closed inside the loop.
        diagnosisCursor.close();
    }

    /**
     * Fills diseaseLayout with one card per distinct disease name, in order of each name's newest
     * record. The first record of a name creates the card, with a header of name and total count
     * and one record row. Each later record of that name adds another row and switches the card to
     * the bg_papper_more background. Must run before buildYearLayout, as buildRecordLayouts does.
     */
    private void buildDiseaseLayout() {
        this.dbHelper = new DatabaseHelper(this);
        diseaseLayout = (LinearLayout) findViewById(R.id.ll_main1);

        String s = "select * from diagnosis where uid=" + String.valueOf(userId)
                + " ORDER BY time desc";//时间降序
        diagnosisCursor = dbHelper.rawQuery(s);

        for (int i = 0; i < diseaseNames.length; i++) {
            diseaseNames[i] = "";
        }

        btId=0;
        while (this.diagnosisCursor
                .moveToNext()) {

            dgid = this.diagnosisCursor.getInt(this.diagnosisCursor
                    .getColumnIndex("dgid"));
            // The number of drug rows for this dgid, shown on the row as N种药品.
            int count=dbHelper.countWhere("drug","dgid=",String.valueOf(dgid));
            String diseaseName = this.diagnosisCursor
                    .getString(this.diagnosisCursor.getColumnIndex("diseaseName"));

            String time = this.diagnosisCursor
                    .getString(this.diagnosisCursor.getColumnIndex("time"));


            // sqlEscapeString quotes the name for the query. The current row itself matches, so
            // the count is the name's total number of records: three records give a header of 3次.
            Cursor cursor1=dbHelper.rawQuery("select * from diagnosis where uid="+String.valueOf(userId)+" and diseaseName="+DatabaseUtils.sqlEscapeString(diseaseName));
            int occurrenceCount = 1;
            if(cursor1.moveToNext()) {

                //查询同名的次数
                occurrenceCount = cursor1.getCount();
            }
            cursor1.close();

            // Checks all 100 slots, not only the filled ones, for a card that already has this
            // name.
            String[] arrayOfString = this.diseaseNames;
            // j为1表示之前已有相同疾病
            int j = 0;
            int k = arrayOfString.length;
            for (int m = 0; m < k; m++) {

                String str = arrayOfString[m];

                if (diseaseName.equals(str))
                    j = 1;// 若存在相同疾病则变量j赋值为1
            }

            // diseaseNames records the names that already have a card. Only the first record of a
            // name builds a card, kept under the name in diseaseCards; a further record of the name
            // goes to that card.
            if (j == 0) {//若无则添加布局
                // Holds up to 100 entries, indexed by the same diseaseCount that buildYearLayout
                // then advances. Index 100 throws ArrayIndexOutOfBoundsException.
                diseaseNames[this.diseaseCount] = diseaseName;

                this.currentCardLayout = new LinearLayout(this);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only the first card of a build lacks the 10 dp top gap.
                if(this.diseaseCount != 0)
                    cardParams.setMargins(0, dipToPx(this, 10.0F),0 , 0);

                // Vertical, so the header row stacks above the record rows.
                this.currentCardLayout.setOrientation(LinearLayout.VERTICAL);
                this.currentCardLayout
                        .setBackgroundResource(R.drawable.bg_papper_one);
                this.currentCardLayout.setLayoutParams(cardParams);

                LinearLayout headerRow = new LinearLayout(this);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                headerParams.setMargins(0, dipToPx(this, 15.0F), 0, 0);
                headerRow.setLayoutParams(headerParams);
                TextView nameText = new TextView(this);
                nameText.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                nameText.setTextSize(17.0F);
                nameText.setGravity(Gravity.CENTER_VERTICAL);
                nameText.setTextColor(Color.rgb(74, 74, 74));
                nameText.setText(diseaseName);
                // The total is already known when the card is created, so the header does not
                // change as later rows are added.
                TextView occurrenceText = new TextView(this);
                occurrenceText.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                occurrenceText.setGravity(Gravity.RIGHT);
                occurrenceText.setTextColor(Color.rgb(102, 102, 102));
                occurrenceText.setText(occurrenceCount + "次");
                headerRow.addView(nameText);
                headerRow.addView(occurrenceText);

                LinearLayout recordRow = new LinearLayout(this);
                LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                recordParams.setMargins(0, dipToPx(this, 30.0F), 0, 0);
                recordRow.setLayoutParams(recordParams);
                ImageView timeIcon = new ImageView(this);
                LinearLayout.LayoutParams timeIconParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                timeIcon.setPadding(0, dipToPx(this, 2.0F), 0, 0);
                timeIcon.setImageResource(R.drawable.icon_time);
                timeIconParams.gravity = Gravity.CENTER_VERTICAL;
                TextView timeText = new TextView(this);
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                timeText.setPadding(dipToPx(this, 5.0F), 0, 0, 0);
                timeText.setLayoutParams(timeParams);
                timeText.setTextColor(Color.rgb(51, 51, 51));
                timeText.setGravity(Gravity.CENTER_VERTICAL);
                // Like the year timeline, the record row is found again through this id as a key
                // in dgidMap.
                timeText.setId(this.btId++);

                this.dgidMap.put(this.btId-1, dgid);
                timeText
                        .setOnClickListener(new OpenIllDetailClickListener(this));
                timeText
                        .setOnLongClickListener(new RecordLongClickListener(this));
                timeText.setText(time);

                TextView drugCountText = new TextView(this);
                LinearLayout.LayoutParams drugCountParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                drugCountParams.setMargins(dipToPx(this, 5.0F), 0, 0, 0);
                drugCountText.setLayoutParams(timeParams);
                drugCountText.setTextColor(Color.rgb(102, 102, 102));
                drugCountText.setGravity(Gravity.RIGHT);
                drugCountText.setText(count + "种药品");
                recordRow.addView(timeIcon);
                recordRow.addView(timeText);
                recordRow.addView(drugCountText);

                this.currentCardLayout.addView(headerRow);
                this.currentCardLayout.addView(recordRow);
                this.diseaseLayout.addView(this.currentCardLayout);
                // Stored so that the else branch can find this card for the name's later records.
                this.diseaseCards.put(diseaseName, this.currentCardLayout);
                this.diseaseCount++;
            } else {//已存在的疾病 相加
                // The name is in diseaseNames, so the first pass put its card in diseaseCards.
                this.currentCardLayout = (LinearLayout) this.diseaseCards.get(diseaseName);
                this.currentCardLayout.setBackgroundResource(R.drawable.bg_papper_more);

                LinearLayout recordRow = new LinearLayout(this);
                LinearLayout.LayoutParams recordParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Later rows get 10 dp above and below, while a card's first row has only a 30 dp
                // gap above.
                recordParams.setMargins(0, dipToPx(this, 10.0F), 0,dipToPx(this, 10.0F) );
                recordRow.setLayoutParams(recordParams);
                ImageView timeIcon = new ImageView(this);
                LinearLayout.LayoutParams timeIconParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                timeIcon.setPadding(0, dipToPx(this, 2.0F), 0, 0);
                timeIcon.setImageResource(R.drawable.icon_time);
                timeIconParams.gravity = Gravity.CENTER_VERTICAL;
                TextView timeText = new TextView(this);
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                timeText.setPadding(dipToPx(this, 5.0F), 0, 0, 0);
                timeText.setLayoutParams(timeParams);

                timeText.setId(this.btId++);
                this.dgidMap.put(this.btId-1, dgid);
                timeText
                        .setOnClickListener(new OpenIllDetailClickListener(this));
                timeText
                        .setOnLongClickListener(new RecordLongClickListener(this));
                timeText.setTextColor(Color.rgb(51, 51, 51));
                timeText.setGravity(Gravity.CENTER_VERTICAL);
                timeText.setText(time);

                TextView drugCountText = new TextView(this);
                LinearLayout.LayoutParams drugCountParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                drugCountParams.setMargins(0, 0, 0, 0);
                drugCountText.setLayoutParams(timeParams);
                drugCountText.setTextColor(Color.rgb(102, 102, 102));
                drugCountText.setGravity(Gravity.RIGHT);

                drugCountText.setText(count + "种药品");

                recordRow.addView(timeIcon);
                recordRow.addView(timeText);
                recordRow.addView(drugCountText);

                this.currentCardLayout.addView(recordRow);

            }

        }
        diagnosisCursor.close();

    }

    /**
     * Handles the three ids; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_menu:
                // Toggles the sliding menu: from screen 1 it snaps to 0, and from any other screen
                // to 1.
                if (slidingMenu.getCurrentScreen() == 1) {
                    slidingMenu.snapToScreen(0);
                    return;
                }
                slidingMenu.snapToScreen(1);
                break;
            case R.id.actionbar_display:
                // Shows one record layout and hides the other, then updates the icon and flips
                // flag_disease, so successive presses alternate between them.
                if (flag_disease) {
                    dateLayout.setVisibility(View.VISIBLE);
                    diseaseLayout.setVisibility(View.GONE);
                    // findViews and loadUsers run again; clearing userItems first keeps the side
                    // list from listing every user twice.
                    findViews();

                    userItems.clear();
                    loadUsers();
                    switchButton.setImageResource(R.drawable.btn_switch2);

                    flag_disease = false;
                } else {
                    diseaseLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.GONE);
                    findViews();

                    userItems.clear();
                    loadUsers();
                    switchButton.setImageResource(R.drawable.btn_switch1);
                    flag_disease = true;
                }
                break;
            case R.id.rl_new:// 点击添加新的病历

                // The title reads 病历夹 until a user is chosen; onCreate sets it to the user's name
                // followed by 的病历夹.
                String titleName = actionName.getText().toString();
                if(!titleName.equals("病历夹")) {
                    // Takes the text before the suffix: a title of X的病历夹 yields X. A title that
                    // differs from 病历夹 but lacks the suffix gives indexOf -1, and substring throws
                    // StringIndexOutOfBoundsException.
                    String userName = actionName.getText().toString().substring(0, actionName.getText().toString().indexOf("的病历夹"));
                    // Uses the helper from the latest loadUsers or build, which onCreate has
                    // always run by the time this button can be pressed.
                    int uid=dbHelper.getFirstIntByName("user", userName);

                    Intent intent=new Intent();
                    intent.setClass(MainActivity.this,ActivityMedicalRecord.class);
                    intent.putExtra("uid",uid);

                    // ActivityMedicalRecord receives the uid extra and opens with a slide-up
                    // animation.
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);

                }else{
                    Toast.makeText(getApplicationContext(),"请先选择或创建用户",Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The name comes from the long-pressed row's text view, so a fixed row yields its label
        // rather than a user name.
        String name = ((TextView) menuInfo.targetView.findViewById(R.id.list_tv)).getText().toString();

        if (!TextUtils.isEmpty(name)) {
            switch (item.getItemId()) {
                // 1 is the item id that onCreateContextMenu gives to its only item, 删除.
                case 1:
                    // 设置和添加新成员两项不能删除
                    if (name.equals("设置") || name.equals("添加新成员")) {
                        Toast.makeText(getApplicationContext(), "该项不能删除", Toast.LENGTH_LONG)
                                .show();
                        break;
                    }

                    // The fixed entries have no user row, so uid is looked up only for a member.
                    // DeleteUserListener receives it and is attached only to the confirm button.
                    int uid=dbHelper.getFirstIntByName("user",name);
                    new AlertDialog.Builder(this)
                            .setMessage("你确定要删除该用户吗？")
                            .setPositiveButton("确认", new DeleteUserListener(this,uid))
                            .setNegativeButton("取消", new MainCancelDialogListener(this))
                            .create().show();
                    break;
                default:
                    break;
            }

        }
        // Returns false on every path, including after the dialog is shown.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registers with the application object, whose exitApp the double back press calls.
        MedicalRecordApplication.getInstance().addActivity(this);

        // Without extras no user is selected: the title keeps its layout text and no record layout
        // is built.
        Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null){

            userId = bundle.getInt("uid");
            userName = bundle.getString("uname");


            actionName = (TextView) findViewById(R.id.action_name);
            actionName.setText(userName+"的病历夹");
            // This first build runs before findViews and before screenWidth is read.
            buildRecordLayouts();

        }



        // Reads the display size in pixels; only its width is kept.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;

        findViews();

        loadUsers();

        // Clears both containers and builds again, so each layout holds one copy, now with the
        // real screenWidth. picId and videoId keep counting from the first build.
        if(bundle!=null){
            diseaseLayout.removeAllViews();
            dateLayout.removeAllViews();
            buildRecordLayouts();
        }

    }

    // Leaving the record book stops the note a voice button plays.
    @Override
    protected void onDestroy() {
        // mediaPlayer is null until a player is assigned; when one exists, release frees it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("请选择操作");
        // Group 0, item id 1, order 0; onContextItemSelected switches on that id 1.
        menu.add(0, 1, 0, "删除");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
    /**
     * Time of the last back press that showed the exit prompt; 0 until the first one.
     */
    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Each key acts once per press, on its ACTION_DOWN.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // With the menu on screen 1, a back press more than 2000 ms after the last prompt
            // shows the prompt again and restarts the timer. A press within 2000 ms finishes and
            // exits: presses 1500 ms apart exit, presses 2500 ms apart only prompt. On any other
            // screen, back snaps to screen 1.
            if (slidingMenu.getCurrentScreen() == 1) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        Toast.makeText(this.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();
                }else{
                    finish();
                    MedicalRecordApplication.getInstance().exitApp();
                }

            } else
                slidingMenu.snapToScreen(1);
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // The menu key toggles between the two screens, like the action-bar menu button.
            if (slidingMenu.getCurrentScreen() == 1)
                slidingMenu.snapToScreen(0);
            else
                slidingMenu.snapToScreen(1);
        } else {
            // Every other key, and any non-down event for these two, goes to the superclass.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
