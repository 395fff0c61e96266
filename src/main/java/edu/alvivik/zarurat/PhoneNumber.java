/*
 * Stores the entered mobile number and moves to SMS verification. In onStart, checkSignUp looks
 * for a saved user_file; if it holds any text, the screen is skipped and MainActivity opens.
 * Otherwise the user types a number, and a valid one is written to user_file by saveDataToDB and
 * passed to VerifyPhoneActivity. The file is the shared state that decides whether this screen is
 * shown again.
 */
package edu.alvivik.zarurat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneNumber extends AppCompatActivity {


  private EditText editTextMobile;
  String mobile;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_phone_number);


    editTextMobile = findViewById(R.id.edt_mobile_number);
    //getting mobile number from the previous activity
    //and setting it to the edit text
 try{
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Pre-fills the field when the caller passed a number under the "MOBILE" key.
      editTextMobile.setText(extras.getString("MOBILE"));
    }

 }catch (Exception e){}


    //when the user presses the button
    findViewById(R.id.btn_continue_mobile_auth).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
       String mobile = editTextMobile.getText().toString().trim();

        // && binds tighter than ||, so the number passes as "03…" with at least 11 characters or
        // "3…" with at least 10; e.g. "3001234567" passes but "0300123456" does not.
        if(!mobile.isEmpty() && (mobile.length() >=11 && editTextMobile.getText().toString().startsWith("03")||
                mobile.length() >=10 && editTextMobile.getText().toString().startsWith("3"))){

          saveDataToDB();
          Intent intent = new Intent(getApplicationContext(), VerifyPhoneActivity.class);
          // Clearing the task means Back from the verification screen cannot return here.
          intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
          intent.putExtra("mobile", mobile);
          startActivity(intent);
          finish();

        }else{
          editTextMobile.setError("Enter a valid mobile");
          editTextMobile.requestFocus();
          return;
        }


      }
    });
  }






  private void saveDataToDB() {
    try{
      JSONArray tempjsonArray = new JSONArray();
      JSONObject tempjsonObject = new JSONObject();
      tempjsonObject.put("mobile", editTextMobile.getText().toString());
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
        // Overwrites any earlier user_file with {"user":[{"mobile":...}]}, using the field's
        // untrimmed text.
        FileWriter writer = new FileWriter(  getApplicationContext().getFilesDir().toString()+"/user_file");
        writer.write(JSONStringObject);
        writer.close();
      } catch (Exception e) { e.printStackTrace(); }}catch(Exception e){}
  }

  @Override
  protected void onStart() {
    super.onStart();

    checkSignUp();
  }
  private void checkSignUp() {
    try {
      // A missing file throws and is swallowed, so the screen stays open.
      InputStream getuserfile = new FileInputStream(getApplicationContext().getFilesDir().toString() + "/user_file");

      byte[] buffer = new byte[getuserfile.available()];
      getuserfile.read(buffer);
      getuserfile.close();
      String json = new String(buffer, "UTF-8");


      // Any non-empty content counts as signed up, whatever its JSON shape.
      if (!json.equals("")) {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();

      }
    }catch (Exception e){}
  }

}
