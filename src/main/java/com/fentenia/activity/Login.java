/*
 * Builds one SOAP request per button press and reads the matching reply element. The login and
 * forgot-password paths work the same way: check the input, check connectivity, fill a
 * SoapRequestData, wrap it in SoapBody and SoapEnvelop, show the ProgressHUD dialog, then enqueue
 * the Retrofit call. Every callback branch cancels the dialog first. Only a SUCCESS login writes
 * to SharedPreferenceWriter, and it does so before Home is started.
 */
package com.fentenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fentenia.R;
import com.fentenia.network.ClientConnection;
import com.fentenia.request.SoapBody;
import com.fentenia.request.SoapEnvelop;
import com.fentenia.request.SoapRequestData;
import com.fentenia.response.SoapResponseEnvelope;
import com.fentenia.response.SoapResponseResult;
import com.fentenia.sharedprefrences.SharedPreferenceWriter;
import com.fentenia.utils.ProgressHUD;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen. Login sends Login_validate with the mobile number, password and device details;
 * on SUCCESS it stores the session prefs and opens Home, passing on a "driver_data" extra.
 * Forgot password sends Forgot_Password for the mobile number and shows the server's message.
 */
public class Login extends AppCompatActivity {
    /**
     * Read at click time rather than in onCreate, so each press sends the text as it is at that
     * moment.
     */
    private EditText edtMobile, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtMobile = findViewById(R.id.edt_mobile);
        edtPassword = findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile number is trimmed but the password is not, so "  98765 " is sent as
                // "98765" while spaces around a password are kept as typed.
                String mobile = edtMobile.getText().toString().trim();
                String password = edtPassword.getText().toString();
                // Empty fields are checked before connectivity, and either failure stops here with
                // a toast, before any dialog or request.
                if (mobile.isEmpty() || password.isEmpty()) {
                    Toast.makeText(Login.this, "Please enter mobile number and password", Toast.LENGTH_SHORT).show();
                } else if (!ClientConnection.getInstance().isNetworkAvailable(Login.this)) {
                    Toast.makeText(Login.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    // The catch also dismisses the dialog when the failure comes after it was
                    // shown, for example from createService.
                    try {
                        serviceLogin(mobile, password);
                    } catch (Exception e) {
                        ProgressHUD.cancelDialog();
                        e.printStackTrace();
                    }
                }
            }
        });
        findViewById(R.id.txt_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile field is needed here; whatever is in the password box is
                // ignored.
                String mobile = edtMobile.getText().toString().trim();
                if (mobile.isEmpty()) {
                    Toast.makeText(Login.this, "Please enter mobile number", Toast.LENGTH_SHORT).show();
                } else if (!ClientConnection.getInstance().isNetworkAvailable(Login.this)) {
                    Toast.makeText(Login.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        serviceForgotPassword(mobile);
                    } catch (Exception e) {
                        ProgressHUD.cancelDialog();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void serviceLogin(String mobile, String password) throws Exception {
        // Fetched before the call so the callback can write the session keys with the same
        // instance.
        SharedPreferenceWriter writer = SharedPreferenceWriter.getInstance(this);
        SoapRequestData data = new SoapRequestData();
        data.setUser_mobile(mobile);
        data.setPassword(password);
        data.setDevice_Type("Android");
        // A token that was never written reads as "", so the request still goes out without one.
        data.setDevice_Token(writer.getString("device_token"));
        data.setDevice_Id(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // Reads this app's own versionName; getPackageInfo declares a checked exception, which is
        // why serviceLogin throws Exception.
        data.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        SoapBody body = new SoapBody();
        body.setLoginRequestData(data);
        SoapEnvelop envelop = new SoapEnvelop();
        envelop.setBody(body);
        // The dialog is shown just before enqueue, and each callback branch cancels it.
        ProgressHUD.showDialog(this, getString(R.string.please_wait), true, false).show();
        // enqueue returns at once, and Retrofit delivers the callbacks on the Android main thread,
        // so the toasts and activity calls below run on the UI thread.
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestLogin(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                ProgressHUD.cancelDialog();
                // Each level is checked because the reply classes mark their elements optional, so
                // a reply with no Body or no LoginResult parses to null at that level.
                if (response.isSuccessful() && response.body() != null && response.body().getBody() != null
                        && response.body().getBody().getLoginResponse() != null
                        && response.body().getBody().getLoginResponse().getLoginResult() != null) {
                    SoapResponseResult result = response.body().getBody().getLoginResponse().getLoginResult();
                    // The constant comes first, so a null status counts as failure instead of
                    // throwing, and "success" in any case is accepted.
                    if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
                        writer.writeStringValue("token", result.getToken());
                        writer.writeStringValue("driver_name", result.getDriver_Name());
                        writer.writeStringValue("cab_number", result.getCab_Number());
                        writer.writeStringValue("cab_type", result.getCab_Type());
                        // The login flag is written after the session values; each write is a
                        // separate apply, queued in this order.
                        writer.writeBooleanValue("login", true);
                        Intent intent = new Intent(Login.this, Home.class);
                        // The extra is copied only when the launching intent carried it, so a push
                        // payload that opened Login still reaches Home.
                        if (getIntent().getSerializableExtra("driver_data") != null) {
                            intent.putExtra("driver_data", getIntent().getSerializableExtra("driver_data"));
                        }
                        startActivity(intent);
                        // Must follow startActivity directly for the custom animation pair to
                        // apply to this transition.
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        // Finishing removes Login from the back stack, so Back from Home does not
                        // return here.
                        finish();
                    } else {
                        Toast.makeText(Login.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An HTTP error and a reply missing any element in the chain give the same
                    // generic toast.
                    Toast.makeText(Login.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                // Called for network failures and for replies the converter could not parse.
                ProgressHUD.cancelDialog();
                Toast.makeText(Login.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void serviceForgotPassword(String mobile) throws Exception {
        SoapRequestData data = new SoapRequestData();
        // Forgot password fills Reg_Phone, not the User_mobile field that login uses.
        data.setReg_Phone(mobile);
        SoapBody body = new SoapBody();
        body.setForgotPasswordData(data);
        SoapEnvelop envelop = new SoapEnvelop();
        envelop.setBody(body);
        ProgressHUD.showDialog(this, getString(R.string.please_wait), true, false).show();
        ClientConnection.getInstance().createService(HttpLoggingInterceptor.Level.NONE).requestForgotPassword(envelop).enqueue(new Callback<SoapResponseEnvelope>() {
            @Override
            public void onResponse(Call<SoapResponseEnvelope> call, Response<SoapResponseEnvelope> response) {
                ProgressHUD.cancelDialog();
                if (response.isSuccessful() && response.body() != null && response.body().getBody() != null
                        && response.body().getBody().getForgotPasswordResponseData() != null
                        && response.body().getBody().getForgotPasswordResponseData().getForgotPasswordResultData() != null) {
                    // The server's message is shown without any status check, so both success and
                    // refusal texts appear here.
                    Toast.makeText(Login.this, response.body().getBody().getForgotPasswordResponseData().getForgotPasswordResultData().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Login.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SoapResponseEnvelope> call, Throwable t) {
                ProgressHUD.cancelDialog();
                Toast.makeText(Login.this, "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
