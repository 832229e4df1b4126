/*
 * Displays one pregnancy week as an image. The parent calendar creates each page with newInstance,
 * which stores the image URL in the arguments, and onCreateView reads it back and loads it into
 * the image view.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;

public class FragmentPregnancyCalendarWeek extends Fragment {

    private String urlImage;

    private SimpleDraweeView sdvImage;
    
    /**
     * Passing the URL through the arguments instead of a field lets it survive when the fragment
     * is recreated.
     */
    public static FragmentPregnancyCalendarWeek newInstance (String urlImage) {
        FragmentPregnancyCalendarWeek fragment = new FragmentPregnancyCalendarWeek();

        Bundle bundle = new Bundle();
        bundle.putString("urlImage", urlImage);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void readBundle (Bundle bundle) {
        if (bundle != null) {
            urlImage = bundle.getString("urlImage");
        }
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pregnancy_calendar_week, container, false);

        readBundle(getArguments());

        sdvImage = (SimpleDraweeView) view.findViewById(R.id.sdvImage);
        // If there are no arguments, urlImage stays null.
        sdvImage.setImageURI(urlImage);
        return view;
    }
}
