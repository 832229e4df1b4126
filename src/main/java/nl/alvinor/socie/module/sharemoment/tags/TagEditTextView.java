/*
 * An auto-complete text field that lets the user mention members by typing '@' and then a name.
 * Each filter pass takes the text after the '@' and, after a one-second pause, hands it to the
 * OnSearchListener. The caller returns matches through setMemberships, and the adapter shows them,
 * or a single loading row while a search is pending. Picking a match swaps the '@' token for the
 * member's TagSpan-coloured full name plus a space. Selection changes keep the cursor out of tags.
 * Deleting one character at a tag's end removes the whole tag, using a snapshot taken before each
 * edit.
 */
package nl.alvinor.socie.module.sharemoment.tags;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.MentionableMembershipResponse;
import nl.alvinor.socie.module.allunited.activities.list.ActivitiesLoadingView;

public class TagEditTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Debounce window: each new filter pass cancels the pending search and starts this delay
     * again.
     */
    private static final int SEARCH_DELAY_MILLIS = 1000;

    /**
     * Shared by the adapter, the filter and the rows, and replaced wholesale by setMemberships.
     */
    private final List<MentionableMembershipResponse> memberships = new ArrayList<>();
    private final TagAdapter adapter = new TagAdapter();
    private final MultiAutoCompleteTextView.Tokenizer tokenizer = new TagTokenizer();

    private OnSearchListener onSearchListener;
    /**
     * Latest query without its leading '@'. Rows also use it to highlight the matching part of
     * each name.
     */
    private String searchText;
    /**
     * Set in convertSelectionToString and read in replaceText, so the framework must call those
     * two in that order.
     */
    private MentionableMembershipResponse selectedMembership;
    private Runnable searchRunnable;
    /**
     * True from posting a search until it runs. While it is true, the adapter reports exactly one
     * row and draws a loading view.
     */
    private boolean isLoading;
    private Editable beforeTextChangedText;
    private int beforeTextChangedSelectionEnd;

    public TagEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAdapter(adapter);
        setTokenizer(tokenizer);

        addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Copies the text with its spans before the edit mutates it. The copy keeps the
                // same span objects, so removeTagSpans can find them again in the live text.
                beforeTextChangedText = new SpannableStringBuilder(charSequence);
                beforeTextChangedSelectionEnd = getSelectionEnd();
            }
        });
        addTextChangedListener(new KeepMentionSpanLengthFixedTextWatcher());
    }

    public TagEditTextView(Context context) {
        this(context, null);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // Runs on every cursor move. The dropdown follows the cursor's line, then the cursor is
        // snapped, then keyboard suggestions are toggled.
        updateDropDownVerticalOffset();
        updateSelectionPosition(selStart, selEnd);
        updateSuggestions(selStart, selEnd);
    }

    private void updateSuggestions(int selStart, int selEnd) {
        int inputType = getInputType();
        // A collapsed cursor touching a tag counts too, so suggestions also stay off right at a
        // tag's edge.
        boolean hasTagSpan = getText().getSpans(selStart, selEnd, TagSpan.class).length > 0;
        boolean isPasswordVisible = (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0;

        if (hasTagSpan && !isPasswordVisible) {
            // Disable suggestions while a TagSpan is selected.
            setInputType(inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // setInputType switches to a monospace typeface for password variations, so the
            // regular font is put back.
            setTypeface(Typeface.DEFAULT);
        } else if (isPasswordVisible) {
            // Re-enable suggestions.
            setInputType(inputType & ~InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * Moves a collapsed cursor inside a tagged member to the nearest side of it,
     * or extends the selection around all tagged members it touches.
     */
    private void updateSelectionPosition(int selStart, int selEnd) {
        Editable editable = getText();
        TagSpan[] spans = editable.getSpans(selStart, selEnd, TagSpan.class);
        // Example with a tag at 5..12: a cursor at 10 is 5 from the start and 2 from the end, so
        // it moves to 12. A cursor at 7 moves to 5, and a tie goes to the start. A cursor exactly
        // on 5 or 12 stays put.
        if (selStart == selEnd && spans.length > 0) {
            TagSpan span = spans[0];
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (selStart > spanStart && selStart < spanEnd) {
                if (Math.abs(selStart - spanStart) > Math.abs(selStart - spanEnd)) {
                    setSelection(spanEnd);
                } else {
                    setSelection(spanStart);
                }
            }
        } else {
            // A range selection grows to cover every tag it overlaps. For example, 8..15 over a
            // tag at 5..12 becomes 5..15.
            for (TagSpan span : spans) {
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                selStart = Math.min(selStart, spanStart);
                selEnd = Math.max(selEnd, spanEnd);
            }
            setSelection(selStart, selEnd);
        }
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);

        updateDropDownVerticalOffset();
    }

    private void updateDropDownVerticalOffset() {
        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(getSelectionEnd());
            int baseline = layout.getLineBottom(line);
            // The dropdown anchors below the view, so subtracting the height lifts it to the top,
            // and the cursor line's bottom then drops it under that line. Example: height 200,
            // paddings 10 each, line bottom 60, no scroll gives -120.
            setDropDownVerticalOffset(-getHeight() + getPaddingTop() + getPaddingBottom() + baseline - getScrollY());
        }
    }

    @Override
    protected void performFiltering(CharSequence text, int start, int end, int keyCode) {
        super.performFiltering(text, start, end, keyCode);

        // The framework passes the token range found by TagTokenizer, e.g. "@ann" in "hi @ann".
        performSearch(text, start, end);
    }

    private void performSearch(CharSequence text, int start, int end) {
        searchText = text.subSequence(start, end).toString();
        // "@ann" becomes "ann". A lone "@" becomes empty and starts no search.
        if (!searchText.isEmpty() && searchText.charAt(0) == '@') {
            searchText = searchText.subSequence(1, searchText.length()).toString();
        }

        if (onSearchListener != null && !searchText.isEmpty()) {
            if (searchRunnable != null) {
                getHandler().removeCallbacks(searchRunnable);
            }

            // The runnable reads searchText when it fires, so only the last query typed within the
            // delay is sent.
            searchRunnable = () -> {
                onSearchListener.onSearch(searchText);

                // Clearing the flag does not refresh the list; the rows switch back at the next
                // notifyDataSetChanged.
                isLoading = false;
            };
            getHandler().postDelayed(searchRunnable, SEARCH_DELAY_MILLIS);

            isLoading = true;
        }
    }

    public void setMemberships(Collection<MentionableMembershipResponse> mentionableMemberships) {
        memberships.clear();
        memberships.addAll(mentionableMemberships);
        // Redraws the dropdown with the new list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected CharSequence convertSelectionToString(Object object) {
        if (object instanceof MentionableMembershipResponse) {
            selectedMembership = (MentionableMembershipResponse) object;
            return MembershipHelper.getFullName(getContext(), selectedMembership.appendedMembership);
        } else {
            // The loading row has no item, so choosing it inserts nothing.
            return "";
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Ends any IME composition so the replacement is not merged into composing text.
        clearComposingText();

        Spannable spannable = TagSpan.getSpannable(getContext(), selectedMembership.appendedMembership);
        Editable editable = new SpannableStringBuilder(spannable);
        // Trailing space so typing continues outside the tag instead of extending the token.
        editable.append(" ");

        int selectionEnd = getSelectionEnd();
        int start = tokenizer.findTokenStart(getText(), selectionEnd);

        // Replaces everything from the '@' to the cursor with the tagged name.
        getText().replace(start, selectionEnd, tokenizer.terminateToken(editable));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Fires on any edit that shrinks the text by exactly one character, such as a backspace.
        if (lengthAfter - lengthBefore == -1) {
            removeTagSpans();
        }
    }

    private void removeTagSpans() {
        Editable editable = getText();
        int selectionEnd = getSelectionEnd();

        // Applies only to a collapsed cursor. Any tag that ended where the cursor stood before the
        // edit is deleted in full. Example: backspacing at the end of "Ann Lee" leaves "Ann Le",
        // and that remainder is then removed.
        if (getSelectionStart() == selectionEnd && beforeTextChangedText != null) {
            int length = beforeTextChangedText.length();
            TagSpan[] spans = beforeTextChangedText.getSpans(0, length, TagSpan.class);
            for (TagSpan span : spans) {
                if (beforeTextChangedText.getSpanEnd(span) == beforeTextChangedSelectionEnd) {
                    editable.replace(editable.getSpanStart(span), editable.getSpanEnd(span), "");
                    editable.removeSpan(span);
                }
            }
        }
    }

    @FunctionalInterface
    public interface OnSearchListener {
        void onSearch(CharSequence text);
    }

    private static class TagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // Scans back from the cursor to the nearest '@', without stopping at spaces. The
            // length check is needed because the cursor may equal the text length.
            for (int i = cursor; i >= 0; i--) {
                if (i < text.length() && text.charAt(i) == '@') {
                    return i;
                }
            }

            // No '@' gives an empty token at the cursor.
            return cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            for (int i = cursor; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    return i;
                }
            }

            return 0;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // Adds nothing; replaceText appends its own space.
            return text;
        }
    }

    private final class TagAdapter extends BaseAdapter implements Filterable {

        private final TagFilter filter = new TagFilter();

        @Override
        public int getCount() {
            // While loading, one row stands in for the spinner whatever the list holds.
            return isLoading ? 1 : memberships.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the list, such as the loading row over an empty list, yield null.
            return position < memberships.size() ? memberships.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            Object item = getItem(position);
            return item != null ? item.hashCode() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view is reused only when it is of the kind needed now.
            if (isLoading) {
                if (!(view instanceof ActivitiesLoadingView)) {
                    view = new ActivitiesLoadingView(getContext());
                }
            } else {
                if (!(view instanceof TagMembershipView)) {
                    view = new TagMembershipView(parent.getContext());
                }
            }

            // The size check matters because the loading count of 1 may exceed an empty list.
            if (view instanceof TagMembershipView && position < memberships.size()) {
                MentionableMembershipResponse mentionableMembership = memberships.get(position);
                if (mentionableMembership != null) {
                    ((TagMembershipView) view).setTagMembership(memberships.get(position), searchText);
                }
            }

            return view;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    private final class TagFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();
            // No local narrowing: the list already holds the server's matches for the query.
            results.count = memberships.size();
            results.values = memberships;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Refreshes the rows so the current list or the loading row shows.
            adapter.notifyDataSetChanged();
        }
    }
}
