package nl.alvinor.socie;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the activities that show a part of the selected community.
 */
public class ParentCommunityActivity extends AppCompatActivity {

    public ParentCommunityActivity() {
        super();
    }

    public ParentCommunityActivity(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }
}
