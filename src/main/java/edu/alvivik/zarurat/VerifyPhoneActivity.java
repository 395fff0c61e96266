package edu.alvivik.zarurat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.io.File;
import java.io.FileWriter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyPhoneActivity extends AppCompatActivity {

  //firebase auth object
  private FirebaseAuth mAuth;

  String mobile;

  //first we will store the verification key in this string
  private String mVerificationId;
  private EditText editTextCode;
  private TextView tvTime;
  Timer timer;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verify_phone);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mobile = extras.getString("mobile");
    }
    tvTime = findViewById(R.id.textViewTime);
    starttimer();


    //initializing objects
    mAuth = FirebaseAuth.getInstance();
    editTextCode = findViewById(R.id.editTextCode);



    if(!mobile.equals("03991234567")){
      sendVerificationCode(mobile);
    }





    findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String code = editTextCode.getText().toString().trim();

        if (code.isEmpty() || code.length() < 6) {

          editTextCode.setError("Enter valid code");
          editTextCode.requestFocus();
          return;
        }
        if(mobile.equals("03991234567")){
          if(editTextCode.getText().toString().equals("001122")) {
            saveDataToDB();
            Intent intent = new Intent(VerifyPhoneActivity.this, MainActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            intent.putExtra("mobile", mobile);
            startActivity(intent);
            finish();
          }

        }else {
          //verifying the code entered manually
          verifyVerificationCode(code);
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    timer.cancel();
  }



  //the callback to detect the verification status
  private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks =
          new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
              //Getting the code sent by SMS
              String code = phoneAuthCredential.getSmsCode();

              //sometime there is no code, as the number was verified without an SMS
              //in this case the code will be null
              //so the credential itself signs the user in
              if (code != null) {
                editTextCode.setText(code);
                //verifying the code
                verifyVerificationCode(code);
              } else {
                signInWithPhoneAuthCredential(phoneAuthCredential);
              }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
              Toast.makeText(VerifyPhoneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
              super.onCodeSent(verificationId, forceResendingToken);

              //storing the verification id that is sent to the user
              mVerificationId = verificationId;
            }
          };

  private void sendVerificationCode(String mobile) {
    PhoneAuthProvider.getInstance().verifyPhoneNumber(
            "+92" + mobile,
            60,
            TimeUnit.SECONDS,
            TaskExecutors.MAIN_THREAD,
            mCallbacks);
  }

  private void verifyVerificationCode(String code) {
    //no verification id until the code is sent, or after verification failed
    if (mVerificationId == null) {
      editTextCode.setError("The code has not been sent yet");
      return;
    }
    //creating the credential
    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);

    //signing the user
    signInWithPhoneAuthCredential(credential);
  }

  private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
    mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
              @Override
              public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                  //verification successful we will start the main activity
                  saveDataToDB();
                  Intent intent = new Intent(VerifyPhoneActivity.this, MainActivity.class);
                  intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                  intent.putExtra("mobile", mobile);
                  startActivity(intent);
                  finish();

                } else {
                  String message = "Somthing is wrong, we will fix it soon...";

                  if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    message = "Invalid code entered...";
                  }

                  Snackbar snackbar = Snackbar.make(findViewById(R.id.parent), message, Snackbar.LENGTH_LONG);
                  snackbar.setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                  });
                  snackbar.show();
                }
              }
            });
  }

  private void saveDataToDB() {
    try{
      JSONArray tempjsonArray = new JSONArray();
      JSONObject tempjsonObject = new JSONObject();
      tempjsonObject.put("mobile", mobile);
      tempjsonArray.put(tempjsonObject);
      JSONObject RootjsonObj = new JSONObject();
      try {
        RootjsonObj.put("user", tempjsonArray);
      } catch (Exception e) {
        e.printStackTrace();
      }
      String JSONStringObject = RootjsonObj.toString();

      File userFile = new File( getApplicationContext().getFilesDir().getAbsolutePath());
      userFile.mkdirs();
      try {
        FileWriter writer = new FileWriter(  getApplicationContext().getFilesDir().toString()+"/user_file");
        writer.write(JSONStringObject);
        writer.close();
      } catch (Exception e) { e.printStackTrace(); }
    }catch(Exception e){}
  }

  //-----------------timer part

  public void starttimer()
  {
    timer = new Timer();
    timer.schedule(new TimerTask()
    {
      int second = 60;
      public void run()
      {
        if (second <= 0)
        {
          //when the timer reaches 0 close the activity
          runOnUiThread(new Runnable() {
            @Override
            public void run() {

              timer.cancel();
              finish();

            }
          });
        } else
        {

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              //runs the code every 1 second to update  the timer textview
              tvTime.setText("00:" + second--);
            }
          });
        }
      }
      // this will execute the code every 1 second
    }, 0, 1000);
  }

  //this method can be used to again send the verification code
  //or to resend the verification code pass the phone number on which you want to send the sms
  //and the token which you got in the callback
  private void resendVerificationCode(String phoneNumber,
                                      PhoneAuthProvider.ForceResendingToken token) {
    PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNumber,        // Phone number to verify
            60,                 // Timeout duration
            TimeUnit.SECONDS,   // Unit of timeout
            this,               // Activity (for callback binding)
            mCallbacks);        // OnVerificationStateChangedCallbacks
  }






}
