/*
 * Lets the user type a bike number, toggle the flashlight, or switch to QR scanning. The search
 * button stays disabled until the input has at least 6 characters; pressing it hides the keyboard
 * and finishes the host activity with RESULT_OK and the extras bike_id and isScan=false. The
 * flashlight uses CameraManager torch mode from API 23 and otherwise opens the legacy Camera in
 * torch flash mode, with lightOpen deciding which way the next tap goes. The QR icon only forwards
 * its click to a listener set through setOnButtonClick, and onStop turns the light off.
 */
package com.velviria.motor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velviria.motor.R;
import com.velviria.motor.utils.StringUtil;

public class InputUnlockFragment extends Fragment {
    private View view;
    private EditText fragment_input_unlock_bike_id_et;
    private Button fragment_input_unlock_bike_search_btn;
    private ImageView fragment_input_unlock_flashlight_iv;
    private ImageView fragment_input_unlock_qrcode_iv;
    /**
     * Null until setOnButtonClick is called; a QR tap while it is null does nothing.
     */
    private OnButtonClick onButtonClick;

    /**
     * Opened only on the pre-M path, kept open while the torch is on, and released in
     * turnLightOff.
     */
    private Camera camera = null;
    private Camera.Parameters parameters =null;
    /**
     * Changed only after a torch call returns without an exception, so a failed call leaves the
     * next tap trying the same direction again.
     */
    private boolean lightOpen=false;
    /**
     * Stays null below Lollipop; it is only used on the M path, which by then it has been set in
     * onActivityCreated.
     */
    private CameraManager cameraManager ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_input_unlock, container, false);
        fragment_input_unlock_bike_id_et = (EditText) view.findViewById(R.id.fragment_input_unlock_bike_id_et);
        fragment_input_unlock_bike_search_btn = (Button) view.findViewById(R.id.fragment_input_unlock_bike_search_btn);

        fragment_input_unlock_flashlight_iv = (ImageView) view.findViewById(R.id.fragment_input_unlock_flashlight_iv);
        fragment_input_unlock_qrcode_iv = (ImageView) view.findViewById(R.id.fragment_input_unlock_qrcode_iv);

        //默认禁用查找按钮
        fragment_input_unlock_bike_search_btn.setEnabled(false);
        fragment_input_unlock_bike_id_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character, spaces included: "12345" keeps the button disabled,
                // "123456" enables it. Colour and background change together with the enabled
                // state.
                if (s.length()<6){
                    //禁用查找按钮
                    fragment_input_unlock_bike_search_btn.setEnabled(false);
                    fragment_input_unlock_bike_search_btn.setTextColor(getResources().getColor(R.color.colorGray));
                    fragment_input_unlock_bike_search_btn.setBackground(getResources().getDrawable(R.drawable.btn_round_corners_gray));
                }else {
                    //启用查找按钮
                    fragment_input_unlock_bike_search_btn.setEnabled(true);
                    fragment_input_unlock_bike_search_btn.setTextColor(getResources().getColor(R.color.textColorWhite));
                    fragment_input_unlock_bike_search_btn.setBackground(getResources().getDrawable(R.drawable.btn_round_corners_orange));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        fragment_input_unlock_bike_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bike_id = fragment_input_unlock_bike_id_et.getText().toString();
                // The 6-character rule does not stop whitespace-only input, so this check still
                // runs; a blank value shows a toast and the activity stays open.
                if (StringUtil.isBlank(bike_id)){
                    Toast.makeText(getActivity(),getString(R.string.bike_number_null),Toast.LENGTH_SHORT).show();
                }else {
                    closeKeyboard();

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("bike_id",bike_id);
                    // isScan=false marks the number as typed rather than scanned for whoever
                    // receives the result.
                    bundle.putBoolean("isScan",false);
                    intent.putExtras(bundle);
                    // The result goes to the activity that started the host for a result; finish
                    // is called right after, and the transition is overridden after finish so it
                    // applies to the exit.
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.aliwx_slide_left_in,R.anim.aliwx_slide_right_out);
                }
            }
        });

        fragment_input_unlock_flashlight_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lightOpen){
                    turnLightOn();
                }else {
                    turnLightOff();
                }
            }
        });

        fragment_input_unlock_qrcode_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClick!=null){
                    onButtonClick.onClick(fragment_input_unlock_qrcode_iv);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // CameraManager exists from Lollipop on, while torch mode below needs M, so the M branch
        // always finds it set once the activity is created.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            cameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        }
    }

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    public interface OnButtonClick{
        public void onClick(View view);
    }

    /*
    * 打开手电筒
    * */
    private void turnLightOn() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Targets the camera with id "0" as the torch device.
                cameraManager.setTorchMode("0", true);
                lightOpen = true;
            } else {
                // Reuses an already open camera so repeated calls do not open it twice.
                if (camera == null) {
                    camera = Camera.open();
                }
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                lightOpen = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    * 关闭手电筒
    * */
    private void turnLightOff() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager.setTorchMode("0", false);
                lightOpen = false;
            } else {
                // If the legacy camera was never opened there is nothing to turn off, and
                // lightOpen is left as it is.
                if (camera == null) {
                    return;
                }
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                // Releasing frees the camera for other users; setting it to null forces
                // turnLightOn to open it again.
                camera.release();
                camera = null;
                lightOpen = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs whether or not the light is on; on M it calls setTorchMode(false) anyway, while
        // below M it returns early if no camera is open.
        turnLightOff();
    }

    private void closeKeyboard(){
        //关闭软键盘
        View v = getActivity().getWindow().peekDecorView();
        // peekDecorView returns null when the window has no decor yet, and then there is no
        // keyboard to hide.
        if (null != v) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
