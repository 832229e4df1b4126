/*
 * Shows news articles in a swipeable ViewPager2, one FragmentArticle per page, each built from the
 * module id, page id and article id taken from the fragment arguments. The module and page are
 * looked up through the DataController singleton. If either is missing, or list mode has no
 * serialized article list, the fragment navigates up instead of building the pager. With
 * "singleItem" set, only the requested article is shown. Otherwise one page is made per article in
 * "page_articles", and the pager opens on the one whose id matches "news_id".
 */
package nl.alvinor.socie.module.news;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;

public class ArticleFragment extends Fragment {

    public ArticleFragment() {
        super(R.layout.article_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Module module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        Page page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
        String newsId = requireArguments().getString("news_id");

        // Both objects are needed for the toolbar title and for the ids passed to every article
        // page, so without them nothing can be shown.
        if (module == null || page == null) {
            NavigationHelper.navigateUp(getContext());
            return;
        }

        ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar), page.getName());

        // The adapter is attached to the pager before its fragments are set. The pages appear when
        // setFragments is called in either branch below.
        ArticlesAdapter articlesAdapter = new ArticlesAdapter(this);

        ViewPager2 viewPager2 = requireView().findViewById(R.id.viewpager);
        viewPager2.setAdapter(articlesAdapter);

        Collection<Fragment> fragments = new ArrayList<>();

        // Single mode ignores any article list and shows only "news_id", so there is no neighbour
        // to swipe to.
        if (requireArguments().getBoolean("singleItem", false)) {
            fragments.add(FragmentArticle.newInstance(module.get_id(), page.get_id(), newsId));
            articlesAdapter.setFragments(fragments);
        } else {
            List<News> articles = null;

            if(getArguments() != null) {
                articles = (List<News>) getArguments().getSerializable("page_articles");
            }

            // Stays 0 when no article id matches "news_id", so the pager then opens on the first
            // article.
            int position = 0;

            if (articles == null) {
                // fallback
                NavigationHelper.navigateUp(getContext());
                return;
            } else {
                for (int i = 0; i < articles.size(); i++) {
                    fragments.add(FragmentArticle.newInstance(module.get_id(), page.get_id(), articles.get(i).get_id()));

                    // The match ignores case and the loop does not stop at a hit. With duplicate
                    // ids the last matching index wins; for example, matches at 2 and 5 give
                    // position 5.
                    if (articles.get(i) != null && articles.get(i).get_id() != null && articles.get(i).get_id().equalsIgnoreCase(newsId)) {
                        position = i;
                    }
                }
            }

            articlesAdapter.setFragments(fragments);
            // This runs after setFragments so the target page exists. Passing false jumps straight
            // to it without a smooth scroll past the earlier articles.
            viewPager2.setCurrentItem(position, false);

        }
    }
}
