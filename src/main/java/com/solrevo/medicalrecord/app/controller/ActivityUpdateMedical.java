/*
 * Edits the drugs of one diagnosis. The first stored drug fills the layout's fixed row, and each
 * further drug gets a row that addDrugRow builds in code. Counters that rise together give each
 * built row's views ids at fixed offsets from each other, and maps keyed by those ids are shared
 * with DeleteDrugListener, PhotoButtonClickListener and saveDrugs. takePicture and
 * onActivityResult agree on the photo file through picFileName and currentButton. onCreate must
 * run bindViews, setupViews and loadDrugs in that order, since each needs what the one before it
 * set up.
 */
package com.solrevo.medicalrecord.app.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.session.tracker.ActivityExitHelper;
import com.solrevo.medicalrecord.app.MedicalRecordApplication;
import com.solrevo.medicalrecord.app.R;
import com.solrevo.medicalrecord.app.database.DatabaseHelper;
import com.solrevo.medicalrecord.app.database.Diagnosis;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * update medical
 */
public class ActivityUpdateMedical extends Activity implements
        View.OnClickListener {

    // database
    DatabaseHelper dbManager;

    // texts
    private TextView titleText;

    /**
     * Name field of the fixed first row; saveDrugs checks it together with dateEdit and writes
     * both as the first pending drug.
     */
    private EditText drugNameEdit;

    /**
     * dateEdit is the fixed row's date field, filled from the first drug's validTime in loadDrugs.
     */
    EditText dateEdit, extraEdit;

    // images
    private ImageButton takePicButton;

    /**
     * The photo button a picture is being taken for. takePicture and PhotoButtonClickListener set
     * it, onActivityResult reads it, and it survives recreation through its id.
     */
    ImageButton currentButton;

    private ImageView finishButton, deleteButton, addButton;

    private TextView cancelText;

    // medical
    Calendar calendar;

    /**
     * picDir is the photo directory ending in a slash, picFileName is the full path handed to the
     * camera, and picPath is the path taken from the last successful result.
     */
    private String picPath, picDir, picFileName;

    // The first drug's own photo; picPath is set by every photo result.
    private String firstPicPath;

    /**
     * Set from the first drug's drid in loadDrugs and used to number photo file names.
     */
    private int picIndex;

    /**
     * Record being edited, read from the Diagnosis2 extra; loadDrugs and saveDrugs both use its
     * dgid, so the screen needs that extra.
     */
    private Diagnosis diagnosis;

    private Cursor cursor;

    /**
     * Parent of the built rows; each addDrugRow call adds two children to it, the drug row and
     * then its action row.
     */
    LinearLayout container;

    /**
     * Every addDrugRow call advances each of these counters by one, so row n (counting from 0)
     * gets layout id n, action row id 1000+n and delete button id 3000+n.
     */
    private int nextRowId = 0, rowIdBase = 1000,
            deleteIdBase = 3000, dateIdBase = 4000;

    // Drug rows waiting to be written to the database
    private List pendingValues = new ArrayList();

    // drugId in the database
    List drugIds = new ArrayList();

    /**
     * Photo buttons of built rows, keyed by their 10000+n ids; DeleteDrugListener removes a
     * deleted row's entry.
     */
    Map photoButtons = new HashMap();

    // Store the edittext.
    Map dateEdits = new HashMap();

    /**
     * The keys of this map decide which built rows saveDrugs checks and saves; a row deleted
     * through DeleteDrugListener leaves this map and is skipped.
     */
    Map nameEdits = new HashMap();

    // Store the image file path that each photo button writes.
    Map picPaths = new HashMap();

    // Store the image file path which is saved to the database.
    Map savedPicPaths = new HashMap();

    // Store the database id of drug.
    Map drugIdMap = new HashMap();

    /**
     * These also advance once per built row, giving row n a photo button 10000+n, a date field
     * 20000+n and a name field 30000+n. For example, name 30002 belongs with date 20002, photo
     * 10002 and delete button 3002.
     */
    private int photoIdBase = 10000, dateEditIdBase = 20000,
            nameEditIdBase = 30000;

    // The path of sd card
    public static final String sdCardPath = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    // dp to px
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 15 dp at density 2.0 gives 15*2.0+1.0 = 31.0, so 31 px; at density 1.5 it
        // gives 23.5, truncated to 23.
        return (int) (dpValue * scale + 1.0f);
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new UpdateMedicalDateSetListener(
            this);

    // hide the keyboard
    void hideKeyboard(View view) {

        // Any exception from the input method service is swallowed. Nothing is hidden while the
        // view is not attached to a window, because its window token is then null.
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            IBinder binder = view.getWindowToken();
            if (binder != null)
                imm.hideSoftInputFromWindow(binder, 0);
        } catch (Exception e) {
        }
    }

    // quickly take a picture
    void takePicture(ImageButton imageButton) {
        // picFileName is the whole path the camera writes. A stored drug's photo is retaken into
        // its own file; the fixed row otherwise uses "MedicalPic" + picIndex + ".jpg".
        currentButton = imageButton;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (imageButton.getId() == R.id.med_takepic1) {
            picFileName = firstPicPath != null ? firstPicPath
                    : picDir + "MedicalPic" + picIndex + ".jpg";
        } else {
            // A row without a file is named as in ActivityMedical, with another 0 after "Pic"
            // while another drug of this record has that name, e.g. MedicalPic001.jpg to
            // MedicalPic0001.jpg.
            if (picPaths.get(currentButton.getId()) == null) {
                String name = ActivityMedical.rowPicName(currentButton.getId(), picIndex);
                while (picPaths.containsValue(picDir + name)) {
                    name = name.replace("Pic", "Pic0");
                }
                picFileName = picDir + name;
                // Keeping the name under the button id makes a retake of this row write the same
                // file, and the while loop above then counts this name as taken for other rows.
                picPaths.put(currentButton.getId(), picFileName);
            } else {
                picFileName = (String) picPaths.get(currentButton.getId());
            }
        }

        File file = new File(picFileName);

        // Only the direct parent is created, with mkdir; setupViews already made picDir with
        // mkdirs.
        if (!file.exists()) {
            file.getParentFile().mkdir();
        }

        Uri uri = Uri.fromFile(file);

        // Without a mounted card the camera gets no output file and returns only a small bitmap in
        // the result's data extra, which onActivityResult shows instead.
        if (isSdCardMounted()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        // Request code 12 is the only code onActivityResult handles.
        startActivityForResult(intent, 12);
    }

    // show the picture that being taken
    private void showPicture(String imagePath) {
        Bitmap bitmap;
        BitmapDrawable bitmapDrawable;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // size of the image
        options.inSampleSize = 2;
        // The first decode only fills the options with the image size. The bitmap that is shown
        // comes from the second decode, where inSampleSize 2 halves width and height, e.g.
        // 3264x2448 becomes 1632x1224, a quarter of the pixels.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmapDrawable = new BitmapDrawable(bitmap);

        // The fixed row's photo goes to takePicButton and a built row's photo goes to
        // currentButton itself; takePicture has set currentButton before the camera started.
        if (currentButton.getId() == R.id.med_takepic1) {
            takePicButton.setBackground(bitmapDrawable);
            takePicButton.setVisibility(View.VISIBLE);
        } else {
            currentButton.setBackground(bitmapDrawable);
            currentButton.setVisibility(View.VISIBLE);
        }

    }

    // judge that if sd card is mounted
    public static boolean isSdCardMounted() {
        // Only the fully mounted state counts; a card mounted read-only reports another state and
        // is treated as absent.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    // bind all the views here
    private void bindViews() {

        // Needs setContentView with activity_medical to have run first, as onCreate does;
        // otherwise these lookups find nothing.
        titleText = (TextView) findViewById(R.id.medical_title);

        takePicButton = (ImageButton) findViewById(R.id.med_takepic1);

        drugNameEdit = (EditText) findViewById(R.id.med_name1);
        dateEdit = (EditText) findViewById(R.id.med_date1);

        cancelText = (TextView) findViewById(R.id.med_cancel);

        finishButton = (ImageView) findViewById(R.id.med_finish);

        deleteButton = (ImageView) findViewById(R.id.med_delete1);

        container = (LinearLayout) findViewById(R.id.med_ll);

        addButton = (ImageView) findViewById(R.id.med_add_medical);
    }

    private void setupViews() {
        // loadDrugs and takePicture need the helper and picDir, which is why onCreate calls this
        // before loadDrugs.
        dbManager = new DatabaseHelper(ActivityUpdateMedical.this);
        picDir = sdCardPath + "/medical/drug/";
        calendar = Calendar.getInstance();
        File file = new File(picDir);

        if (!file.exists()) {
            // mkdirs creates the whole chain of directories under the external storage root.
            file.mkdirs();
        }

        takePicButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        addButton.setOnClickListener(this);
        // The fixed row's date field gets the same listener class as the date fields of built
        // rows.
        dateEdit.setOnClickListener(new UpdateMedicalDateClickListener(
                ActivityUpdateMedical.this));

    }

    /**
     * Fills the screen from the drug table: the first drug of the diagnosis goes to the fixed row,
     * and each later drug goes to a new built row, in cursor order.
     */
    private void loadDrugs() {
        // Delete buttons of added rows take ids from 3000 on
        int rowIndex = -1;

        titleText.setTextColor(Color.WHITE);
        titleText.setText("修改药品信息");

        cursor = dbManager
                .rawQuery("select * from drug where dgid="
                        + String.valueOf(diagnosis.getDgid()));
        cursor.close();
        cursor = dbManager.rawQuery("select * from drug where dgid="
                + String.valueOf(diagnosis.getDgid()));
        int count = 0;
        while (cursor.moveToNext()) {

            count++;
            int drugId = cursor.getInt(cursor.getColumnIndex("drid"));
            String imageName = cursor.getString(cursor
                    .getColumnIndex("imageName"));
            String drugName = cursor.getString(cursor.getColumnIndex("name"));
            String validTime = cursor.getString(cursor
                    .getColumnIndex("validTime"));
            // count is 1 only for the first result row. The cursor order also sets the order of
            // drugIds, which saveDrugs pairs with the pending values.
            if (count == 1) {
                if (imageName != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // size of the image
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(imageName,
                            options);

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    takePicButton.setBackground(bitmapDrawable);

                }
                // Stored even when null; takePicture then names a new file, and saveDrugs leaves
                // imageName out of the update.
                firstPicPath = imageName;
                dateEdit.setText(validTime);
                drugNameEdit.setText(drugName);
                drugIds.add(drugId);
                // Photo names number from the first drug's id, so edits of other records keep
                // their files.
                picIndex = drugId;
                // Keys the first drid under the fixed delete button id, the same way built rows
                // are keyed under 3000+n.
                drugIdMap.put(R.id.med_delete1, drugId);
            } else {
                addDrugRow();
                rowIndex++;
                // addDrugRow has just built row rowIndex, which starts at 0 because no row is
                // built before loadDrugs, so 3000+rowIndex is that row's delete button id. For
                // example, the second drug gets row 0 and key 3000.
                drugIdMap.put(rowIndex + 3000, drugId);
                if (imageName != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // size of the image
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(imageName,
                            options);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    // addDrugRow has already advanced photoIdBase, so photoIdBase-1 is the button
                    // just built; the name and date lookups below use the same -1.
                    ImageButton img = (ImageButton) findViewById(photoIdBase - 1);
                    img.setBackground(bitmapDrawable);
                    // The row keeps the drug's file, for a retake and for saving.
                    picPaths.put(photoIdBase - 1, imageName);
                    savedPicPaths.put(photoIdBase - 1, imageName);
                }
                EditText drugName1 = (EditText) findViewById(nameEditIdBase - 1);
                EditText date1 = (EditText) findViewById(dateEditIdBase - 1);
                date1.setText(validTime);
                drugName1.setText(drugName);
                drugIds.add(drugId);
            }
        }
        cursor.close();

    }

    /**
     * Builds one drug row (photo, name, date) and its action row (a hidden QR icon and label, plus
     * a delete button) and appends both to container; nothing is written to the database here.
     */
    private void addDrugRow() {

        LinearLayout.LayoutParams nameParams;

        LinearLayout.LayoutParams ll1Params;

        LinearLayout ll = new LinearLayout(ActivityUpdateMedical.this);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.setMargins(dpToPx(ActivityUpdateMedical.this, 15),
                dpToPx(ActivityUpdateMedical.this, 15),
                dpToPx(ActivityUpdateMedical.this, 15), 0);
        // Layout id n is the delete id minus 3000, which is how DeleteDrugListener finds the row
        // to remove.
        ll.setId(nextRowId++);
        ll.setLayoutParams(llParams);

        LinearLayout ll1 = new LinearLayout(ActivityUpdateMedical.this);
        ll1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ll1Params.setMargins(dpToPx(ActivityUpdateMedical.this, 10), 0, 0, 0);
        ll1.setOrientation(LinearLayout.VERTICAL);
        ll1.setLayoutParams(ll1Params);

        ImageButton img = new ImageButton(ActivityUpdateMedical.this);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                dpToPx(ActivityUpdateMedical.this, 110),
                dpToPx(ActivityUpdateMedical.this, 110));

        // The photo id 10000+n also keys picPaths and savedPicPaths for this row.
        img.setId(photoIdBase++);
        img.setLayoutParams(imgParams);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setBackgroundResource(R.drawable.btn_takepic2);
        // PhotoButtonClickListener looks this button up by its id, makes it currentButton and
        // calls takePicture.
        img.setOnClickListener(new PhotoButtonClickListener(
                ActivityUpdateMedical.this));

        // Store the photo button by its id
        photoButtons.put(photoIdBase - 1, img);

        EditText drugName = new EditText(ActivityUpdateMedical.this);
        EditText date = new EditText(ActivityUpdateMedical.this);

        nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        nameParams.setMargins(0, 0, 0, dpToPx(ActivityUpdateMedical.this, 7));

        drugName.setPadding(dpToPx(ActivityUpdateMedical.this, 7), 0,
                dpToPx(ActivityUpdateMedical.this, 7), 0);
        drugName.setBackgroundColor(Color.rgb(0xf2, 0xB9, 0xB0));
        drugName.setTextColor(Color.rgb(0xc4, 0x5d, 0x4b));
        drugName.setHintTextColor(Color.WHITE);
        drugName.setSingleLine(true);

        drugName.setHint("药品名称");
        // The name id 30000+n is the key that saveDrugs iterates; the matching date field is found
        // 10000 below it.
        drugName.setId(nameEditIdBase++);
        drugName.setLayoutParams(nameParams);
        nameEdits.put(nameEditIdBase - 1, drugName);

        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f);

        dateParams
                .setMargins(0, dpToPx(ActivityUpdateMedical.this, 7), 0, 0);
        // A few lines below, this id is replaced by the dateEditIdBase id, and that later id is
        // the one the maps and offsets use.
        date.setId(dateIdBase++);
        // TYPE_NULL gives the field no soft keyboard input; taps go to the date click listener set
        // below.
        date.setInputType(InputType.TYPE_NULL);
        date.setOnClickListener(new UpdateMedicalDateClickListener(
                ActivityUpdateMedical.this));
        date.setSingleLine(true);
        date.setPadding(dpToPx(ActivityUpdateMedical.this, 7), 0,
                dpToPx(ActivityUpdateMedical.this, 7), 0);
        date.setLayoutParams(dateParams);
        date.setHintTextColor(Color.WHITE);
        date.setHint("有效期");
        date.setId(dateEditIdBase++);
        date.setBackgroundColor(Color.rgb(0xf2, 0xB9, 0xB0));
        date.setTextColor(Color.rgb(0xc4, 0x5d, 0x4b));
        dateEdits.put(dateEditIdBase - 1, date);

        LinearLayout ll2 = new LinearLayout(ActivityUpdateMedical.this);
        LinearLayout.LayoutParams llParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams2
                .setMargins(0, dpToPx(ActivityUpdateMedical.this, 5), 0, 0);
        ll2.setId(rowIdBase);
        // The action row's id 1000+n is the one DeleteDrugListener removes along with the drug
        // row.
        ll2.setId(rowIdBase++);
        ll2.setLayoutParams(llParams2);

        ImageView QRButton = new ImageView(ActivityUpdateMedical.this);
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(
                dpToPx(ActivityUpdateMedical.this, 27),
                dpToPx(ActivityUpdateMedical.this, 27));
        qrParams.setMargins(dpToPx(ActivityUpdateMedical.this, 35), 0, 0,
                0);
        QRButton.setImageResource(R.drawable.btn_qr);
        QRButton.setLayoutParams(qrParams);
        // The QR icon and its label are added but stay GONE, so they take no space.
        QRButton.setVisibility(View.GONE);
        ll2.addView(QRButton);

        TextView scanText = new TextView(ActivityUpdateMedical.this);
        LinearLayout.LayoutParams scanTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        scanTextParams.gravity = Gravity.CENTER_VERTICAL;
        scanTextParams.setMargins(dpToPx(ActivityUpdateMedical.this, 5), 0,
                0, 0);
        scanText.setTextColor(Color.WHITE);
        scanText.setVisibility(View.GONE);
        scanText.setText("扫一扫");
        scanText.setLayoutParams(scanTextParams);
        ll2.addView(scanText);

        LinearLayout ll3 = new LinearLayout(ActivityUpdateMedical.this);
        LinearLayout.LayoutParams ll3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        ll3Params.setMargins(0, 0,
                dpToPx(ActivityUpdateMedical.this, 20), 0);
        ll3Params.gravity = Gravity.RIGHT;
        ll3.setGravity(Gravity.RIGHT);
        ll3.setLayoutParams(ll3Params);

        ImageView deleteDrug = new ImageView(ActivityUpdateMedical.this);
        LinearLayout.LayoutParams ddParams = new LinearLayout.LayoutParams(
                dpToPx(ActivityUpdateMedical.this, 27),
                dpToPx(ActivityUpdateMedical.this, 27));
        ddParams.setMargins(dpToPx(ActivityUpdateMedical.this, 230), 0, 0,
                0);

        deleteDrug.setImageResource(R.drawable.btn_delete);
        // Delete id 3000+n is the key drugIdMap uses for a stored drug, so deleting a loaded or
        // saved row also deletes its database record.
        deleteDrug.setId(deleteIdBase++);
        deleteDrug
                .setOnClickListener(new UpdateMedicalDeleteClickListener(
                        ActivityUpdateMedical.this));
        deleteDrug.setLayoutParams(ddParams);

        ll3.addView(deleteDrug);

        ll2.addView(ll3);

        ll1.addView(drugName);
        ll1.addView(date);
        ll.addView(img);
        ll.addView(ll1);

        // The drug row is added before its action row, so each pair stays adjacent in container.
        container.addView(ll);
        container.addView(ll2);

    }

    /**
     * Queues ContentValues: the fixed row first, then the added rows in nameEdits key order, which
     * is HashMap order. The first drugIds.size() entries update stored drugs, and the rest are
     * inserted. Nothing is saved when the fixed row or an added row has an empty field.
     */
    private void saveDrugs() {

        // Every field is checked before any write: the fixed row and each built row still in
        // nameEdits. One empty field stops the whole save, e.g. name key 30001 is checked together
        // with date 20001.
        boolean emptyData = dateEdit.getText().toString().equals("")
                || drugNameEdit.getText().toString().equals("");
        for (Iterator it = nameEdits.keySet().iterator(); it.hasNext();) {
            Integer nameKey = (Integer) it.next();
            if (((EditText) nameEdits.get(nameKey)).getText().toString()
                    .equals("")
                    || (((EditText) dateEdits.get(nameKey - 10000))
                            .getText().toString().equals(""))) {
                emptyData = true;
            }
        }
        if (emptyData) {
            Toast.makeText(getApplicationContext(), "数据不能为空",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The diagnosis row is rewritten from the Diagnosis object as received. screenShotName and
        // the voice fields are put only when set, so null values never overwrite stored ones.
        if (diagnosis != null) {
            ContentValues diaCV = new ContentValues();
            diaCV.put("diseaseName", diagnosis.getDiseaseName());

            if (diagnosis.getScreenShotName() != null) {
                diaCV.put("screenShotName", diagnosis.getScreenShotName());
            }

            diaCV.put("time", diagnosis.getTime());

            if (diagnosis.getVoiceFile() != null) {
                diaCV.put("voiceFile", diagnosis.getVoiceFile());
                diaCV.put("recordDuration", diagnosis.getRecordDuration());
            }

            diaCV.put("year", diagnosis.getYear());

            String[] dgTemps = { String.valueOf(diagnosis.getDgid()) };
            dbManager.update("diagnosis", diaCV, "dgid=?", dgTemps);

        }

        ContentValues drugCV = new ContentValues();
        // When the first drug has no photo, imageName is left out, and an update keeps the stored
        // column unchanged.
        if (firstPicPath != null) {
            drugCV.put("imageName", firstPicPath);
        }
        drugCV.put("name", drugNameEdit.getText().toString());
        drugCV.put("validTime", dateEdit.getText().toString());
        drugCV.put("dgid", diagnosis.getDgid());
        pendingValues.add(drugCV);

        // Save the data
        for (Iterator it1 = nameEdits.keySet().iterator(); it1
                .hasNext();) {
            Integer k = (Integer) it1.next();
            ContentValues cvs = new ContentValues();
            // k-20000 turns name key 30000+n into photo id 10000+n, and k-10000 turns it into date
            // id 20000+n.
            if (savedPicPaths.get(k - 20000) != null) {
                cvs.put("imageName", (String) savedPicPaths.get(k - 20000));
            }
            cvs.put("name",
                    ((EditText) nameEdits.get(k)).getText().toString());
            cvs.put(
                    "validTime",
                    ((EditText) dateEdits.get(k - 10000)).getText()
                            .toString());
            cvs.put("dgid", diagnosis.getDgid());
            pendingValues.add(cvs);

        }

        // Existing drugs take the pending rows in order; the rest are inserted
        int index = 0;
        // index stays 0: each update removes the value it used, so the next one moves to the
        // front. For example, the fixed row plus two loaded rows and one new row give four pending
        // values; three updates leave one to insert.
        for (Iterator it = drugIds.iterator(); it.hasNext();) {
            Integer did = (Integer) it.next();

            String[] args = { String.valueOf(did) };
            dbManager.update("drug",
                    (ContentValues) pendingValues.get(index), "drid=?",
                    args);
            pendingValues.remove(index);

        }

        // Whatever is left after the updates is inserted as new drugs. They are the last added
        // rows, and from now on they count as stored: a later Finish updates them, and their
        // delete buttons, 27000 below their name keys, delete them.
        List rowKeys = new ArrayList(nameEdits.keySet());
        // With three rows in nameEdits and one value left, row starts at 2, the last key in this
        // list's order.
        int row = rowKeys.size() - pendingValues.size();
        for (Iterator it2 = pendingValues.iterator(); it2.hasNext();) {
            ContentValues cvs = (ContentValues) it2.next();
            dbManager.insert("drug", cvs);
            // The new drid is read back as the largest drid in the table right after the insert.
            Cursor idCursor = dbManager.rawQuery("select max(drid) from drug");
            idCursor.moveToFirst();
            drugIds.add(idCursor.getInt(0));
            // The name key minus 27000 is the row's delete button id, e.g. 30002 gives 3002, so
            // DeleteDrugListener can delete this new drug.
            drugIdMap.put((Integer) rowKeys.get(row++) - 27000, idCursor.getInt(0));
            idCursor.close();
        }
        // Cleared so that a later Finish starts from an empty queue.
        pendingValues.clear();

        // Opens the member's book, as ActivityMedical does, without finishing this activity.
        Cursor userCursor = dbManager.rawQuery("select name from user where uid=?",
                new String[] { String.valueOf(diagnosis.getUid()) });
        userCursor.moveToFirst();
        Intent intent = new Intent();
        intent.setClass(ActivityUpdateMedical.this, MainActivity.class);
        intent.putExtra("uid", diagnosis.getUid());
        intent.putExtra("uname", userCursor.getString(0));
        userCursor.close();
        startActivity(intent);

    }

    /**
     * The preview reads the file that takePicture chose for the camera. The path is also kept as
     * the first drug's or in savedPicPaths under the button id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // An added row's button is gone when the screen was recreated meanwhile.
        if (resultCode == Activity.RESULT_OK && currentButton != null) {
            // 12 is the request code that takePicture uses.
            if (requestCode == 12) {
                if (isSdCardMounted()) {

                    // With a mounted card the camera wrote to picFileName. That path was chosen
                    // before the camera started and is restored in onCreate if the screen was
                    // recreated.
                    picPath = picFileName;
                    if (currentButton.getId() == R.id.med_takepic1) {
                        firstPicPath = picPath;
                    } else {
                        savedPicPaths.put(currentButton.getId(), picPath);
                    }

                    showPicture(picPath);
                } else {
                    // Without a card no output file was given, so the result carries only the
                    // camera's small bitmap in the data extra, and no path is stored.
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    BitmapDrawable bd = new BitmapDrawable(bitmap);

                    if (currentButton.getId() == R.id.med_takepic1) {
                        takePicButton.setBackground(bd);
                        takePicButton.setVisibility(View.VISIBLE);
                    } else {
                        currentButton.setBackground(bd);
                        currentButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // The camera can outlive this screen; the recreated screen finds the button again by its id,
    // and the file the camera writes.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // View.NO_ID marks the case with no current button. onCreate looks the id up again after
        // loadDrugs has rebuilt the loaded rows with the same ids.
        outState.putInt("currentButton", currentButton == null ? View.NO_ID : currentButton.getId());
        outState.putString("picFileName", picFileName);
    }

    @Override
    public void onClick(View view) {
        // Handles the fixed layout's views only; the photo, date and delete views of built rows
        // have their own listeners.
        switch (view.getId()) {

        // Cancel leaves without saving anything.
        case R.id.med_cancel:
            this.finish();
            ActivityExitHelper.release(this);
            break;
        case R.id.med_finish:
            saveDrugs();
            break;
        case R.id.med_takepic1:
            takePicture(takePicButton);
            break;
        // The fixed first drug cannot be deleted here; only a toast is shown.
        case R.id.med_delete1:
            Toast.makeText(getApplicationContext(), "第一个药品不能删除",
                    Toast.LENGTH_SHORT).show();
            break;
        case R.id.med_add_medical:
            addDrugRow();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical);
        MedicalRecordApplication.getInstance().addActivity(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            diagnosis = (Diagnosis) bundle.getSerializable("Diagnosis2");
        }

        bindViews();
        setupViews();
        loadDrugs();
        // Restored after loadDrugs, so the loaded rows' buttons exist again when their ids are
        // looked up.
        if (savedInstanceState != null) {
            currentButton = (ImageButton) findViewById(savedInstanceState.getInt("currentButton"));
            picFileName = savedInstanceState.getString("picFileName");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

        // Back is handled the same as cancel.
        case KeyEvent.KEYCODE_BACK:
            this.finish();
            ActivityExitHelper.release(this);
            break;
        default:
            break;
        }
        // Returns false for every key, including Back after this activity has finished.
        return false;
    }
}
