/*
 * Shows one diagnosis record and its medicines, chosen by the dgid passed in the intent extra
 * "dateId". onCreate finds the views and sets the listeners. loadData then fills the header views
 * and a Diagnosis object from the diagnosis row, and builds one row of views per drug, each with
 * an expiry status and an option icon. The two maps tie each option icon's view id to the icon
 * itself and to that drug's drid. The edit button hands the Diagnosis to ActivityUpdateMedR. The
 * voice button plays the recorded file through a single kept MediaPlayer.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.session.tracker.ActivityExitHelper;
import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.DatabaseHelper;
import com.solrevo.medicalrecord.app.database.Diagnosis;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ActivityIllDetail extends Activity implements View.OnClickListener{
    private ImageView editButton;
    private ImageView backButton;
    /**
     * Stays 0 when the intent has no extras. AUTOINCREMENT ids start at 1, so no rows then match.
     */
    private int dgid;
    EditText dateEdit;
    private TextView medNameText;
    ImageView videoButton;
    private ImageView picImage;
    private LinearLayout medLayout;
    private Cursor drugCursor;
    private Cursor diagnosisCursor;
    private DatePickerDialog.OnDateSetListener dateSetListener = new IllDetailDateSetListener(this);
    private String voicePath;
    private MediaPlayer mediaPlayer;
    /**
     * Stays null until loadData finds the diagnosis row. The edit button sends whatever value it
     * holds.
     */
    private Diagnosis diagnosis;
    Dialog dialog;
    DatabaseHelper dbManager;
    /**
     * Keyed by the option icon's view id (0, 1, 2 … in drug order), with the ImageView as the
     * value. drugIds uses the same keys, mapped to each drug's drid.
     */
    Map optionViews = new HashMap();
    Map drugIds = new HashMap();
    //子Button控件的代號
	private int nextViewId =0;
	
/*自定义函数*/
	//转换dp单位为px
	public static int dpToPx(Context context, float dp) {
        // Multiplies by the screen density, adds 1, then truncates. Example: 10 dp at density 2.0
        // gives (int)21.0 = 21 px; at density 1.5 it gives (int)16.0 = 16 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 1.0f);
    }
	
	/**
	 * Returns 0 for normal, 1 for expiring soon, 2 for expired. Status 1 applies only when the
	 * date is in the current month and 0 to 9 days ahead. With today on the 20th: valid day 25
	 * gives 25-20=5, so 1; day 30 gives 10, so 0; day 19 gives 2. A date three days ahead but in
	 * next month gives 0, because the month comparison decides first.
	 */
	private int getExpireStatus(String validTime){
		int status = 0;
		Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0. Adding 1 makes it comparable with the 1-based month
        // written in validTime.
        int month = c.get(Calendar.MONTH)+1;
        if(month == 0){
        	month = 1;
        }
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Reads year, month and day at fixed positions 0–3, 5–6 and 8–9. The string must be at
        // least 10 characters with two-digit month and day, or substring or parseInt throws.
        int validYear = Integer.parseInt(validTime.substring(0,4));
        int validMonth = Integer.parseInt(validTime.substring(5,7));
        int validDay = Integer.parseInt(validTime.substring(8,10));
		if(validYear>year){
			status = 0;
		}
		else if(validYear<year){
			status = 2;
		}
		else{
			if(validMonth>month){
				status = 0;
			}
			else if(validMonth<month){
				status = 2;
			}
			else{
				if(validDay<day){
					status = 2;
				}
				else if(validDay-day<10){
					status = 1;
				}
				else{
					status = 0;
				}
			}
		}
		return status;
	}
	
	private SpannableString buildColoredText(String str,int color){
		SpannableString styledStr = new SpannableString(str);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		// Colours from index 3 to the end, so the three-character label up to and including the
		// full-width colon keeps the default colour.
		styledStr.setSpan(colorSpan, 3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styledStr;
	}
	
	private void setListeners(){
		editButton.setOnClickListener(this);
	    backButton.setOnClickListener(this);
	    videoButton.setOnClickListener(this);
	}
	
	private void loadData() {
		int drugNumber;
		// Starting ids for the drug name and valid-date TextViews. Each counts up by one per drug
		// and is kept well apart from the option icon ids, which start at 0.
		int drugNameId = 100000;
		int validTimeId = 200000;
		dbManager = new DatabaseHelper(this);
		diagnosisCursor = dbManager.rawQuery("select * from diagnosis where dgid ="+String.valueOf(dgid));
		drugCursor = dbManager.rawQuery("select * from drug where dgid="+String.valueOf(dgid));
		// The count is used only to decide whether divider lines are drawn.
		drugNumber = dbManager.countWhere("drug", "dgid", String.valueOf(dgid));
		//先得到日记主信息并显示
		while(diagnosisCursor.moveToNext()){
			String illTime = diagnosisCursor.getString(diagnosisCursor.getColumnIndex("time"));
			String picPath = diagnosisCursor.getString(diagnosisCursor.getColumnIndex("screenShotName"));
			voicePath = diagnosisCursor.getString(diagnosisCursor.getColumnIndex("voiceFile"));
	        int duration = diagnosisCursor.getInt(diagnosisCursor.getColumnIndex("recordDuration"));
	        int uId = diagnosisCursor.getInt(diagnosisCursor.getColumnIndex("uid"));
	        // inSampleSize 2 decodes the image at half its width and half its height, a quarter of
	        // the pixels.
	        if (picPath != null) {
				Bitmap bitmap=null;
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inSampleSize=2;
				bitmap=BitmapFactory.decodeFile(picPath,opts);
				picImage.setImageBitmap(bitmap);
			}
	        // With no stored voice path the play button is hidden, so the voice branch of onClick
	        // can only be reached when a path exists.
	        if (voicePath == null||voicePath.equals(""))
				videoButton.setVisibility(View.GONE);
	        dateEdit.setText(illTime);
	        String medName = diagnosisCursor.getString(diagnosisCursor.getColumnIndex("diseaseName"));
	        medNameText.setText(medName);
	        //得到这条diagnosis，并存放在diagnosis里面，供编辑使用
	        diagnosis=new Diagnosis();
	        diagnosis.setDgid(dgid);
	        diagnosis.setTime(illTime);
	        diagnosis.setDiseaseName(medName);
	        diagnosis.setScreenShotName(picPath);
	        diagnosis.setVoiceFile(voicePath);
	        diagnosis.setRecordDuration(duration);
	        // year is not read from its own column. It is taken from the first four characters of
	        // the time string.
	        diagnosis.setYear(Integer.valueOf(illTime.substring(0, 4)));
	        diagnosis.setUid(uId);
		}
		diagnosisCursor.close();
		// Keeps the soft keyboard hidden when the window first gets focus, even though dateEdit is
		// an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//再得到药品信息并显示
		while(drugCursor.moveToNext()){
			String drugPicPath = drugCursor.getString(drugCursor.getColumnIndex("imageName"));
			String drugName = drugCursor.getString(drugCursor.getColumnIndex("name"));
			String validTime = drugCursor.getString(drugCursor.getColumnIndex("validTime"));
			int drugStatus = drugCursor.getInt(drugCursor.getColumnIndex("drugValidityStatus"));
			int drugId = drugCursor.getInt(drugCursor.getColumnIndex("drid"));
			
	        //药品的布局
			LinearLayout itemLayout = new LinearLayout(ActivityIllDetail.this);
			// Each drug row is a horizontal LinearLayout: a 70×70 dp picture on the left, and a
			// RelativeLayout holding the three texts and the option icon on the right.
			LayoutParams lpsuper = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			lpsuper.setMargins(0, dpToPx(ActivityIllDetail.this, 10), 0, 0);
			itemLayout.setLayoutParams(lpsuper);
						
			//药品图片
			ImageView medPic = new ImageView(ActivityIllDetail.this);
			LayoutParams lp=new LayoutParams(dpToPx(ActivityIllDetail.this, 70),dpToPx(ActivityIllDetail.this, 70));
			lp.setMargins(0, dpToPx(ActivityIllDetail.this, 10), 0, 0);
		    // CENTER_CROP fills the square and trims whichever side of the drug picture is too
		    // long.
		    medPic.setScaleType(ScaleType.CENTER_CROP);
			medPic.setLayoutParams(lp);
			//给药片添加图片
			if(drugPicPath!=null){
				Bitmap medBitmap=null;
				BitmapFactory.Options opts2=new BitmapFactory.Options();
				opts2.inSampleSize=2;
				medBitmap=BitmapFactory.decodeFile(drugPicPath,opts2);
				medPic.setImageBitmap(medBitmap);
			}
						
			//图片右侧的文字布局
			RelativeLayout textLayout = new RelativeLayout(ActivityIllDetail.this);
			LayoutParams lptext = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			lptext.setMargins(dpToPx(ActivityIllDetail.this, 8), 0, 0, 0);
			textLayout.setLayoutParams(lptext);
						
			//名字的textView
			TextView medName_TextView = new TextView(ActivityIllDetail.this);
			// The name has no position rule, so it sits at the top-left of the text area.
			RelativeLayout.LayoutParams lpname = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lpname.setMargins(0, dpToPx(ActivityIllDetail.this, 5), 0, 0);
			medName_TextView.setLayoutParams(lpname);
			medName_TextView.setTextColor(Color.DKGRAY);
			medName_TextView.setId(drugNameId);
			drugNameId++;
			medName_TextView.setTextSize(17);
			medName_TextView.setText(drugName);
						
			//有效日期
			TextView validdateTextView = new TextView(ActivityIllDetail.this);
			RelativeLayout.LayoutParams lpdate = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			// Centred vertically in the text area, between the name at the top and the status
			// aligned to the bottom.
			lpdate.addRule(RelativeLayout.CENTER_VERTICAL);
			lpdate.setMargins(0, 0, 0, dpToPx(ActivityIllDetail.this, 5));
			validdateTextView.setLayoutParams(lpdate);
			validdateTextView.setId(validTimeId);
			validTimeId++;
			validdateTextView.setTextColor(Color.LTGRAY);
		    validdateTextView.setText("有效期至："+validTime);
                        
			//状态
			TextView statusTextView = new TextView(ActivityIllDetail.this);
			RelativeLayout.LayoutParams lpstatus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lpstatus.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpstatus.setMargins(0, 0, 0, dpToPx(ActivityIllDetail.this, 5));
			statusTextView.setLayoutParams(lpstatus);
			statusTextView.setTextColor(Color.LTGRAY);
			//0正常1将要过期2已过期
			switch(getExpireStatus(validTime)){
				case 0:
					statusTextView.setText("状态：正常");
					break;
				case 1:
					SpannableString styledText = buildColoredText("状态：将要过期",Color.rgb(255, 102, 0));
					statusTextView.setText(styledText);
					break;
				case 2:
					SpannableString styledText2 = buildColoredText("状态：已过期",Color.RED);
					statusTextView.setText(styledText2);
							
					break;	
			}

			// The 30×30 dp icon sits at the right edge, vertically centred. Its image follows the
			// stored drugValidityStatus: 1 gives btn_good, 2 gives btn_bad, any other value gives
			// btn_none.
			ImageView medOption=new ImageView(ActivityIllDetail.this);
			RelativeLayout.LayoutParams lop = new RelativeLayout.LayoutParams(dpToPx(ActivityIllDetail.this, 30),dpToPx(ActivityIllDetail.this, 30));
            lop.addRule(RelativeLayout.CENTER_VERTICAL);
			lop.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			//赋值图标
			if(drugStatus == 1){
				//有效
				medOption.setImageResource(R.drawable.btn_good);
			}
			else if(drugStatus ==2){
				//无效
				medOption.setImageResource(R.drawable.btn_bad);
			}
			else{
				medOption.setImageResource(R.drawable.btn_none);
			}
			medOption.setOnClickListener(new EffectSelectClickListener(this));
            medOption.setLayoutParams(lop);
            // Post-increment gives the icon the current id, and nextViewId-1 below is that same
            // id. For the first drug the icon gets id 0, and both maps get key 0.
            medOption.setId(nextViewId++);
            optionViews.put(nextViewId-1, medOption);
            drugIds.put(nextViewId-1, drugId);
						
			textLayout.addView(medName_TextView);
			textLayout.addView(validdateTextView);
			textLayout.addView(statusTextView);
			textLayout.addView(medOption);
						
			itemLayout.addView(medPic);
			itemLayout.addView(textLayout);
						
			medLayout.addView(itemLayout);
			// A divider follows every row, including the last, unless the count found exactly one
			// drug.
			if(drugNumber != 1)
			{
			    //分割线
			    View line = new View(ActivityIllDetail.this);
				LayoutParams lpline=new LayoutParams(LayoutParams.MATCH_PARENT,dpToPx(ActivityIllDetail.this, 1));
				line.setBackgroundColor(Color.rgb(221, 221, 221));
				lpline.setMargins(0, dpToPx(ActivityIllDetail.this, 10), 0, dpToPx(ActivityIllDetail.this, 10));
				line.setLayoutParams(lpline);
				
				medLayout.addView(line);
			}

		}
		// Both cursors are closed here. The database handle they came from stays open in
		// dbManager.
		drugCursor.close();
		
	}


/*基本函数*/

	private void initViews(){
		editButton = (ImageView)findViewById(R.id.ill_edit);
	    dateEdit = (EditText)findViewById(R.id.ill_date);
	    videoButton = (ImageView)findViewById(R.id.ill_video);
	    picImage = (ImageView)findViewById(R.id.ivIllPic);
	    medLayout = (LinearLayout)findViewById(R.id.ll_Ill_Med);
	    medNameText = (TextView)findViewById(R.id.ill_medName);
	    backButton = (ImageView)findViewById(R.id.ill_back);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illdetail);
		MedicalRecordApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {

			dgid = bundle.getInt("dateId");
		
		}
		// initViews must run first, because setListeners and loadData both use the views it finds.
		initViews();
		setListeners();
		loadData();
		
	}
	
	// Leaving the screen stops the note.
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			// Only the player kept in mediaPlayer is released. It may still be playing.
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			ActivityIllDetail.this.finish();
			ActivityExitHelper.release(this);
		}
		// Returning false means the back key is not reported as handled, after the screen has
		// already been finished here.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		    case R.id.ill_back:
		    	this.finish();
		    	ActivityExitHelper.release(this);
		    	break;
		    case R.id.ill_edit:{
		    	Intent intent = new Intent();
				intent.setClass(ActivityIllDetail.this, ActivityUpdateMedR.class);
				Bundle bundle = new Bundle();
				// The Diagnosis travels as a Serializable extra under the key "Diagnosis". This
				// screen then finishes instead of staying on the back stack.
				bundle.putSerializable("Diagnosis", diagnosis);
				intent.putExtras(bundle);
				startActivity(intent);
				ActivityIllDetail.this.finish();
		    	ActivityExitHelper.release(this);
				break;
		    }
		    case R.id.ill_video:
		    	// Only one player is kept: a tap while the note plays starts it again.
		    	if (mediaPlayer != null) {
		    		mediaPlayer.release();
		    	}
		    	mediaPlayer = new MediaPlayer();
				// The file is checked before setDataSource. When it is missing, a toast is shown
				// and the new, unused player stays in mediaPlayer until the next tap or onDestroy
				// releases it.
				if(new File(voicePath).exists())
				{
					try {
						mediaPlayer.setDataSource(voicePath);
						mediaPlayer.prepare();
					    mediaPlayer.start();
					    // The button image changes only when prepare and start both ran without an
					    // exception. The completion listener is set either way.
					    videoButton.setImageResource(R.drawable.btn_video2);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				   mediaPlayer.setOnCompletionListener(new IllDetailPlayCompletionListener(ActivityIllDetail.this));
				}
				else
				{
					Toast.makeText(ActivityIllDetail.this.getApplicationContext(), "声音文件不存在", Toast.LENGTH_SHORT)
			         .show();	
				}
		    	break;
		    default:
		        break;
		}
		 
	}
}
