/*
 * Hosts the bottom-navigation screens through a NavController and shows a scrolling notification
 * bar whose text follows the NotificationText node in Firebase. The listener is attached in
 * onCreate and removed in onDestroy, so the bar updates live only while this activity exists.
 * Storage permissions are requested at start, and their result is neither awaited nor checked.
 */
package edu.alvivik.zarurat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AppCompatActivity {

    TextView tvNotificationBar;

    DatabaseReference mRootReference = FirebaseDatabase.getInstance().getReference("NotificationText");
    ValueEventListener notificationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);

        // Requesting permissions Read files
        ActivityCompat.requestPermissions( this, new String[] {  android.Manifest.permission.READ_EXTERNAL_STORAGE  },6);

        // Requesting permissions Write files
        ActivityCompat.requestPermissions( this, new String[] {  android.Manifest.permission.WRITE_EXTERNAL_STORAGE  },2);

        tvNotificationBar = findViewById(R.id.tv_notification_bar);
        // setSelected(true) is needed for a marquee-ellipsized TextView to scroll; without it the
        // text stays still.
        tvNotificationBar.setSelected(true);

        notificationListener = mRootReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    // A missing node gives a null value, so toString throws and the catch leaves
                    // the previous text in place.
                    String notificationText = dataSnapshot.getValue().toString();
                    tvNotificationBar.setText(notificationText);
                }catch(Exception e){}

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_more, R.id.navigation_cart, R.id.navigation_myorders)
                .build();
        // nav_host_fragment must be in activity_main, and the bottom menu item ids must match
        // these destination ids for setupWithNavController to switch screens.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops callbacks from writing into the views of a destroyed
        // activity.
        mRootReference.removeEventListener(notificationListener);
    }

}
