/*
 * Shows the More tab and fills its version label from the build's version name.
 */
package edu.alvivik.zarurat.ui.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import edu.alvivik.zarurat.BuildConfig;
import edu.alvivik.zarurat.R;

public class MoreFragment extends Fragment {

  public View onCreateView(@NonNull LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_more, container, false);
    TextView tvVersion = root.findViewById(R.id.tv_version);
    // The text is "Version " plus BuildConfig.VERSION_NAME, so a version name of V1.1 shows as
    // "Version V1.1", as MainActivityTest checks.
    tvVersion.setText("Version " + BuildConfig.VERSION_NAME);
    return root;
  }
}
