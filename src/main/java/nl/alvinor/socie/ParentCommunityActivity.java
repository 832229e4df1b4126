/*
 * Base AppCompatActivity that offers both the plain constructor and the layout-id constructor to
 * its subclasses.
 */
package nl.alvinor.socie;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

public class ParentCommunityActivity extends AppCompatActivity {

    public ParentCommunityActivity() {
        super();
    }

    public ParentCommunityActivity(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }
}
