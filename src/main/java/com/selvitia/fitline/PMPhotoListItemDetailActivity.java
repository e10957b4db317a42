/*
 * Activity that edits the name, height, before weight, before waist, before date and before photo
 * of one profile passed in as the "entity" extra. Field edits, the picked date and a new photo URI
 * are held on the in-memory entity and reach storage only when the commit button calls save, after
 * which the screen closes. Photos are requested by posting TakePhotoEvent on the application's
 * event bus, which this activity joins in onCreate and leaves in onDestroy; picked results come
 * back through onActivityResult. The camera path first checks camera and storage permissions and,
 * after a grant, retries itself through a CameraAccessGrantedEvent.
 */
package com.selvitia.fitline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import de.vmapit.gba.GbaApplication;
import de.vmapit.gba.event.CameraAccessGrantedEvent;
import de.vmapit.gba.event.ExtStorageAccessGrantedEvent;
import de.vmapit.gba.utils.CameraHelper;
import de.vmapit.gba.utils.TakePhotoEvent;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Edits the "before" data and photo of a single FitLineProfile.
 */
public class PMPhotoListItemDetailActivity extends AppCompatActivity {


    FitLineProfile mEntity;
    Long mId;
    EditText mNameView;
    EditText mHeightView;
    EditText mWeightView;
    EditText mWaistView;
    TextView mDate;
    ImageButton mChangeDate;
    Button mChangeImage;
    Button mCommit;
    GbaApplication appContext;
    ImageView imageView;
    /**
     * Request code that ties the permission request in openCamera to the onCameraPermissionGranted
     * callback.
     */
    public static final int CAMERA_PERMISSION = 9765;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmphoto_list_item_detail);

        appContext=(GbaApplication) getApplicationContext();
        // Registering here means this activity also receives the CameraAccessGrantedEvent it posts
        // itself; onDestroy undoes the registration.
        appContext.getEventBus().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(appContext.getAppColor());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // get the entity to edit
        Bundle extras = getIntent().getExtras();
        mId = (Long) extras.getSerializable("id");
        // The entity extra is used below without a null check, so callers must always send it.
        mEntity = (FitLineProfile) extras.getSerializable("entity");

        mNameView =(EditText) findViewById(R.id.name);
        if(mEntity.name!=null) {
            mNameView.setText(mEntity.name);
        }

        mDate= (TextView) findViewById(R.id.dateValue);
        if(mEntity.date_before!=null) {
            // The date label keeps its layout default until a before date exists.
            setDate();
        }
        mChangeDate=(ImageButton) findViewById(R.id.changeDate);
        mChangeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The picker gets this activity as parent so onDateSet can write the date back to
                // mEntity.
                DatePickerFragment df= new DatePickerFragment(PMPhotoListItemDetailActivity.this);
                df.show(getFragmentManager(), "datePicker");
            }
        });

        mHeightView =(EditText) findViewById(R.id.height);
        if(mEntity.height!=null) {
            mHeightView.setText(mEntity.height);
        }

        mWeightView =(EditText) findViewById(R.id.weight);
        if(mEntity.weight_before!=null) {
            mWeightView.setText(mEntity.weight_before);
        }

        mWaistView =(EditText) findViewById(R.id.waist);
        if(mEntity.waist_before!=null) {
            mWaistView.setText(mEntity.waist_before);
        }
        imageView=(ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo asks for a gallery pick through the event bus, without the
                // permission check that the camera path uses.
                TakePhotoEvent photoEvent=new TakePhotoEvent(TakePhotoEvent.Source.Gallery,"pmphotoList");
                photoEvent.caller=PMPhotoListItemDetailActivity.this;
                appContext.getEventBus().post(photoEvent);
            }
        });
        if(mEntity.imageUri_before !=null) {
            Glide.with(this)
                    .load(Uri.parse(mEntity.imageUri_before))
                    .into(imageView);
        }

        mChangeImage=(Button) findViewById(R.id.changeImage);
        mChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();

            }
        });
        // Focus goes to the button, so the screen opens without a text field focused.
        mChangeImage.requestFocus();

        mCommit=(Button) findViewById(R.id.commit_button);
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Empty fields are saved as empty strings, not null; the date and photo were
                // already set on the entity.
                mEntity.name = mNameView.getText().toString();
                mEntity.waist_before=mWaistView.getText().toString();
                mEntity.weight_before=mWeightView.getText().toString();
                mEntity.height=mHeightView.getText().toString();
                mEntity.save();
                finish();

            }
        });

    }

    public void openCamera() {
        String[] perms = {android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both permissions granted a camera photo is requested right away; otherwise
        // EasyPermissions shows the rationale and asks, and a grant leads back here through
        // onCameraPermissionGranted and onEventMainThread.
        if (EasyPermissions.hasPermissions(this, perms)) {
            TakePhotoEvent photoEvent=new TakePhotoEvent(TakePhotoEvent.Source.Camera,"pmphotolist");
            photoEvent.caller=this;
            appContext.getEventBus().post(photoEvent);
        } else {
            EasyPermissions.requestPermissions(
                    this, getString(R.string.resourceuploadfragment_camera_rationale),
                    CAMERA_PERMISSION, perms);
        }

    }


    @AfterPermissionGranted(9665)
    public void onExtStoragePermissionGranted() {
        appContext.getEventBus().post(new ExtStorageAccessGrantedEvent());
    }


    @AfterPermissionGranted(CAMERA_PERMISSION)
    public void onCameraPermissionGranted() {
        appContext.getEventBus().post(new CameraAccessGrantedEvent());
    }

    public void onEventMainThread(CameraAccessGrantedEvent event) {
        openCamera();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.getEventBus().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions invoke the annotated grant methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void setDate() {
        // Uses the default locale's default-style date format.
        mDate.setText(DateFormat.getDateInstance().format(mEntity.date_before));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Cancelled or failed capture and pick results are ignored, leaving the entity unchanged.
        if(resultCode!= Activity.RESULT_OK) {
            return;
        }
        // After a camera capture a gallery pick is requested next; only the gallery branch stores
        // a URI.
        if(requestCode==CameraHelper.REQUEST_CODE_CAMERA) {
            File file = CameraHelper.INSTANCE.lastfile;

            TakePhotoEvent photoEvent=new TakePhotoEvent(TakePhotoEvent.Source.Gallery,"pmphotoList");
            photoEvent.caller=this;
            appContext.getEventBus().post(photoEvent);

        }else if(requestCode==CameraHelper.REQUEST_CODE_GALLERY){
            // The picked URI replaces imageUri_before on the entity only; it is persisted when
            // commit saves.
            mEntity.imageUri_before =resultIntent.getData().toString();
            Glide.with(this)
                    .load(resultIntent.getData())
                    .into(imageView);
        }
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        PMPhotoListItemDetailActivity parent;

        /**
         * A no-arg constructor lets the framework rebuild the fragment; onCreateDialog then takes
         * the activity as parent.
         */
        public DatePickerFragment() {

        }

        public DatePickerFragment(PMPhotoListItemDetailActivity parent) {
            this.parent = parent;
        }



        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            parent = (PMPhotoListItemDetailActivity) getActivity();
            // Use the entity's date, or the current date if none is set, as the default date in the picker
            Calendar c = Calendar.getInstance();
            if (parent.mEntity.date_before != null) {
                c.setTime(parent.mEntity.date_before);
            }
            int year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, as DatePickerDialog expects, so they pass straight
            // through.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Starting from now keeps the current time of day, and only year, month and day are
            // replaced, so picking 5 March stores month 2 with the current clock time.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            parent.mEntity.date_before = c.getTime();
            // Refreshes the label; the new date is saved only when commit is pressed.
            parent.setDate();
        }
    }

}
