/*
 * Shows one donation to the member: a header image, collected totals that are polled from the
 * server, the time remaining, and an amount entry that either charges the member's balance or adds
 * the donation to a checkout cart. recreate resolves the module and donation from the argument ids
 * through DataController. If only the donation is missing, it requests it, and onDonationResult
 * then runs recreate again. onResume fills the body and requests the balance. The public result
 * methods update the screen when server data is handed to them. Polling of the collected amount
 * repeats through handler and runnable until onPause removes it.
 */
package nl.alvinor.socie;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.fragment.FragmentDonationsCheckout;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ProgressBarAnimationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class DetailDonationNewFragment extends Fragment {
    /**
     * Holds the last donated or carted amount in cents, keyed by membership id plus donation id,
     * so initBody can prefill the amount fields.
     */
    private SharedPreferences prefs;

    private Module module;
    private Donation donation;
    /**
     * Stays null until onMembershipBalanceResult runs. The donate button checks it to choose
     * between confirming and requesting the balance again.
     */
    private MembershipBalance membershipBalance;
    /**
     * Polling step. getDonationAmount re-posts this runnable each time it runs, so it fires again
     * every RELOAD_DELAY ms until onPause removes it.
     */
    final Runnable runnable = new Runnable() {
        public void run() {
            getDonationAmount();
        }
    };
    final Handler handler = new Handler();
    /**
     * Last collected amount that finished animating, in cents. It starts at 0, so the first result
     * counts up from the zero text that initBody sets.
     */
    private int previousAmount;

    private VideoPlayerHelper videoPlayerHelper;

    private LinearLayout llCollectedAmount;
    private TextView tvCollectedAmount;
    private TextView tvTotalAmount;
    private TextView tvCollectedPeriod;
    private LinearLayout llCollectedCashAmount;
    private TextView tvCollectedCashAmount;
    private TextView tvTimeRemaining;
    private LinearLayout llTarget;
    private TextView tvTargetAmount;
    private LinearLayout llAmount;
    private TextView tvDonationClosed;
    private ProgressBar progressBar;
    private TextView tvBalance;
    private EditText etAmount;
    private EditText etAmountCent;
    private TextView btnDonate;

    private SlidingUpPanelLayout slidingLayout;
    private FragmentDonationsCheckout fragmentDonationsCheckout;

    /**
     * Milliseconds between polls of the collected amount.
     */
    private static final int RELOAD_DELAY = 5000;
    /**
     * The count-up animation lasts 1000 ms with a tick every 50 ms, so about 20 intermediate
     * values are shown.
     */
    private static final int ANIMATION_DURATION_TOTAL = 1000;
    private static final int ANIMATION_DURATION_STEP = 50;

    public DetailDonationNewFragment() {
        super(R.layout.activity_donation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All lookups and view binding happen in recreate, so onDonationResult can repeat them
        // after the donation has been fetched.
        recreate();
    }

    private void recreate() {
        // Without a context the fragment is not attached, and preferences and views cannot be
        // read.
        if (getContext() == null) return;

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        donation = DataController.getInstance().getDonation(requireArguments().getString("donation_id"));
        // Created before the branches, so onResume, onPause and onStop can use it even when the
        // donation is still being fetched.
        videoPlayerHelper = new VideoPlayerHelper(DetailDonationNewFragment.this);

        if (module != null && donation != null) {
            Toolbar toolbar = requireView().findViewById(R.id.toolbar);
            ToolbarHelper.init(toolbar, module.getName());

            llCollectedAmount = requireView().findViewById(R.id.llCollectedAmount);
            tvCollectedAmount = requireView().findViewById(R.id.tvCollectedAmount);
            tvTotalAmount = requireView().findViewById(R.id.tvTotalAmount);
            tvCollectedPeriod = requireView().findViewById(R.id.tvCollectedPeriod);
            llCollectedCashAmount = requireView().findViewById(R.id.llCollectedCashAmount);
            tvCollectedCashAmount = requireView().findViewById(R.id.tvCollectedCashAmount);
            tvTimeRemaining = requireView().findViewById(R.id.tvTimeRemaining);
            llTarget = requireView().findViewById(R.id.llTarget);
            llAmount = requireView().findViewById(R.id.llAmount);
            tvTargetAmount = requireView().findViewById(R.id.tvTargetAmount);
            tvDonationClosed = requireView().findViewById(R.id.tvDonationClosed);
            progressBar = requireView().findViewById(R.id.progressBar);
            tvBalance = requireView().findViewById(R.id.tvBalance);
            etAmount = requireView().findViewById(R.id.etAmount);
            etAmountCent = requireView().findViewById(R.id.etAmountCent);
            btnDonate = requireView().findViewById(R.id.btnDonate);
            // If the balance has not arrived yet, a tap only requests it again and does not
            // confirm. The user taps again once onMembershipBalanceResult has enabled the screen.
            btnDonate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (membershipBalance != null) {
                        confirmDonation();
                    } else {
                        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(DetailDonationNewFragment.this, getContext());
                        volleyFeedLoader.getMembershipBalance();
                    }
                }
            });
            slidingLayout = requireView().findViewById(R.id.slidingLayout);

            // The checkout panel is a child fragment that is given this fragment as listener and
            // the module. addToCart later asks it to reload its items.
            fragmentDonationsCheckout = new FragmentDonationsCheckout();
            fragmentDonationsCheckout.setListener(DetailDonationNewFragment.this);
            fragmentDonationsCheckout.setModule(module);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentBottomBar, fragmentDonationsCheckout, "fragmentBottomBar")
                    .commit();

            // The header is set once per recreate. The body is filled in onResume instead, because
            // it depends on the current time and the saved amount.
            initHeader();

            UtilAnalytics.logScreen(getContext(), "Donation Item", "donation_id", donation.get_id());
        } else if (module != null && requireArguments().getString("donation_id") != null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(DetailDonationNewFragment.this, getContext());
            volleyFeedLoader.getDonation(requireArguments().getString("donation_id"));
        } else {
            // Neither the module nor a donation id is available, so there is nothing to show and
            // the screen is left.
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the donation is still being fetched, the views are not bound, so the body is
        // skipped until onDonationResult calls this again.
        if (donation != null) {
            // The button stays disabled until onMembershipBalanceResult enables it again.
            btnDonate.setEnabled(false);

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(DetailDonationNewFragment.this, getContext());
            volleyFeedLoader.getMembershipBalance();

            // Items already in the cart make the checkout panel visible but collapsed.
            if (DataController.getInstance().getCartItems().size() > 0) {
                showCart(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            initBody();
        }

        videoPlayerHelper.resume();
    }

    @SuppressLint("SetTextI18n")
    public void onMembershipBalanceResult(MembershipBalance membershipBalance) {
        if (getContext() == null) return;

        this.membershipBalance = membershipBalance;

        etAmount.setEnabled(true);
        btnDonate.setEnabled(true);

        if (membershipBalance.getBalance() <= 0 && !module.getPayment().isUseCredit()) {
            tvBalance.setVisibility(View.GONE);
        } else {
            tvBalance.setText(getString(R.string.donations_your_credit, CurrencyHelper.getCurrency(membershipBalance.getBalance())));
        }
    }

    @SuppressLint("SetTextI18n")
    private void initHeader() {
        TextView tvTitle = requireView().findViewById(R.id.tvTitle);
        tvTitle.setText(donation.getName());

        if (donation.getImages() != null && donation.getImages().size() > 1) {
            TextView tvHeaderImages = requireView().findViewById(R.id.tvHeaderImages);
            tvHeaderImages.setText(getString(R.string.common_photos_many, String.valueOf(donation.getImages().size())));
        }

        SimpleDraweeView imgHeader = requireView().findViewById(R.id.imgHeader);

        String imageUrl = getImageUrl();

        // getImageUrl returns null when the donation has no images.
        if (imageUrl == null) {
            //backup using primary color if no image is available
            imgHeader.setBackgroundColor(ColorHelper.getPrimaryColor(getContext()));
        } else {
            imgHeader.setImageURI(imageUrl);

            // A missing or past end date means closed. Saturation 0 turns the image gray and alpha
            // 0.8 dims it.
            if (donation.getEndDate() == null || donation.getEndDate().before(new Date())) {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

                imgHeader.setColorFilter(filter);
                imgHeader.setAlpha(0.8f);
            }

            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the media viewer with a new list holding all of the donation's images.
                    MediaViewerFragment.newInstance(new ArrayList<>(donation.getImages())).show(getChildFragmentManager(), "MEDIA_VIEWER");
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private void initBody() {
        if (SocieAuthHandler.getInstance().hasRole("user")) {
            // Three modes are recognised. TIME_SPAN uses the all-time label here, but
            // onDonationAmountResult shows the time-span amount for it.
            if (donation.getShowCollected() != null && (donation.getShowCollected().equalsIgnoreCase("TODAY") || donation.getShowCollected().equalsIgnoreCase("TIME_SPAN") || donation.getShowCollected().equalsIgnoreCase("ALL_TIME"))) {
                if (donation.getShowCollected().equalsIgnoreCase("TODAY")) {
                    tvCollectedPeriod.setText(R.string.donations_collected_today);
                } else if (donation.getShowCollected().equalsIgnoreCase("ALL_TIME") || donation.getShowCollected().equalsIgnoreCase("TIME_SPAN")) {
                    tvCollectedPeriod.setText(R.string.donations_collected_all_time);
                }

                // Zero placeholders are shown until the first poll result arrives.
                tvCollectedAmount.setText(CurrencyHelper.getCurrency(0));
                tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(0)));

                // Starts the polling loop. Because onResume calls initBody, polling restarts after
                // each pause.
                getDonationAmount();
            } else {
                llCollectedAmount.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            // The cash row appears only for a positive cash amount. The same cash amount is added
            // to every total and to the progress.
            if (donation.getCashAmount() != null && donation.getCashAmount() > 0) {
                tvCollectedCashAmount.setText(CurrencyHelper.getCurrency(donation.getCashAmount()));
            } else {
                llCollectedCashAmount.setVisibility(View.GONE);
            }

            if (donation.isTargetAmountVisible() && donation.getTargetAmount() != null) {
                tvTargetAmount.setText(getString(R.string.donations_target_amount, CurrencyHelper.getCurrency(donation.getTargetAmount())));
            } else {
                llTarget.setVisibility(View.GONE);
            }
        } else {
            llCollectedAmount.setVisibility(View.GONE);
            llCollectedCashAmount.setVisibility(View.GONE);
            llTarget.setVisibility(View.GONE);
            tvTotalAmount.setVisibility(View.GONE);
        }

        // Time remaining is shown only for an end date in the future.
        if (donation.getEndDate() != null && donation.getEndDate().after(new Date())) {
            tvTimeRemaining.setText(DateHelper.getTimeRemaining(getContext(), donation.getEndDate()));
        } else {
            requireView().findViewById(R.id.llTimeRemaining).setVisibility(View.GONE);
        }

        // A closed donation hides the balance and the amount input and shows the closed notice
        // instead.
        if (donation.getEndDate() == null || donation.getEndDate().before(new Date())) {
            tvBalance.setVisibility(View.GONE);
            llAmount.setVisibility(View.GONE);
            tvDonationClosed.setVisibility(View.VISIBLE);
        } else {
            Membership membership = DataController.getInstance().getMeMembership();

            if (membership != null) {
                // Prefill from the saved cents value. For 1250 the remainder 50 is nonzero, so the
                // cents field is filled. For 1200 it stays empty, and nothing is set when no
                // membership is known.
                int amount = prefs.getInt("donationAmount" + membership.get_id() + donation.get_id(), 0);

                if (CurrencyHelper.getEuros(amount) > 0) {
                    etAmount.setText(String.valueOf(CurrencyHelper.getEuros(amount)));
                }

                if (amount % 100 > 0) {
                    etAmountCent.setText(CurrencyHelper.getCents(amount));
                }
            }
        }

        TextView tvBody = requireView().findViewById(R.id.tvBody);

        // The description is shown with its links made clickable. Without a description, both it
        // and its label are hidden.
        if (!TextUtils.isEmpty(donation.getDescription())) {
            TextViewHelper.setLinkifiedText(tvBody, donation.getDescription(), true);
        } else {
            requireView().findViewById(R.id.tvBodyLabel).setVisibility(View.GONE);
            tvBody.setVisibility(View.GONE);
        }

        TextView btnExternalArticle = requireView().findViewById(R.id.btnExternalArticle);
        btnExternalArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onArticleExternal(view);
            }
        });

        // The article button is bound first and then hidden when there is no URL.
        if (TextUtils.isEmpty(donation.getArticleUrl())) {
            btnExternalArticle.setVisibility(View.GONE);
        }

        // A video URL of five characters or fewer is treated as absent.
        if (donation.getVideoUrl() != null && donation.getVideoUrl().length() > 5) {
            videoPlayerHelper.init(donation.getVideoUrl());
        }
    }

    private void getDonationAmount() {
        // Removing any pending post first keeps exactly one poll queued, even though both initBody
        // and runnable call this method.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, RELOAD_DELAY);

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getDonationAmount(donation.get_id());
    }

    @SuppressLint("SetTextI18n")
    public void onDonationAmountResult(DonationAmount donationAmount) {
        if (donation != null && donation.getShowCollected() != null) {
            if (donation.getShowCollected().equalsIgnoreCase("TODAY")) {
                if (donationAmount.getAmountToday() != null) {
                    animateAmount(donationAmount.getAmountToday());
                }
            } else if (donation.getShowCollected().equalsIgnoreCase("TIME_SPAN")) {
                if (donationAmount.getAmountTimeSpan() != null) {
                    animateAmount(donationAmount.getAmountTimeSpan());
                }
            } else if (donation.getShowCollected().equalsIgnoreCase("ALL_TIME")) {
                if (donationAmount.getAmount() != null) {
                    animateAmount(donationAmount.getAmount());
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void animateAmount(int amount) {
        if (getContext() == null) return;

        setProgressBar(amount);

        if (amount <= previousAmount) { // instant update if the new amount is not higher
            tvCollectedAmount.setText(CurrencyHelper.getCurrency(amount));

            // The total shown is the collected amount plus any cash amount.
            int total = amount;

            if (donation.getCashAmount() != null) {
                total += donation.getCashAmount();
            }

            tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(total)));
        } else {
            // Pops the collected figure to 1.3 times its size for 500 ms, then scales it back.
            tvCollectedAmount.animate()
                    .scaleX(1.3f)
                    .scaleY(1.3f)
                    .setDuration(500)
                    .withEndAction(new Runnable() {
                        public void run() {
                            tvCollectedAmount.animate().scaleX(1.0f).scaleY(1.0f);
                        }
                    });

            final int difference = amount - previousAmount;
            final int newAmount = amount;

            new CountDownTimer(ANIMATION_DURATION_TOTAL, ANIMATION_DURATION_STEP) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick can arrive after the fragment is detached, so text is set only while
                    // a context exists.
                    if (getContext() != null) {
                        // Linear interpolation. With previousAmount 1000 and amount 1500, the
                        // difference is 500. At millisUntilFinished 600 the factor is 0.4, so 1000
                        // + 200 = 1200 is shown.
                        double factor = (double) (ANIMATION_DURATION_TOTAL - millisUntilFinished) / (double) ANIMATION_DURATION_TOTAL;
                        double calcValue = (double) previousAmount + Math.round(difference * factor);

                        tvCollectedAmount.setText(CurrencyHelper.getCurrency((int) calcValue));

                        int total = (int) calcValue;

                        if (donation.getCashAmount() != null) {
                            total += donation.getCashAmount();
                        }

                        tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(total)));
                    }
                }

                // Sets the exact final value, since the last tick may stop short of it.
                public void onFinish() {
                    if (getContext() != null) {
                        tvCollectedAmount.setText(CurrencyHelper.getCurrency(newAmount));

                        int total = newAmount;

                        if (donation.getCashAmount() != null) {
                            total += donation.getCashAmount();
                        }

                        tvTotalAmount.setText(getString(R.string.donations_collected, CurrencyHelper.getCurrency(total)));

                        // previousAmount changes only here, when the animation ends. The 5000 ms
                        // poll interval is longer than the 1000 ms animation, so a new result
                        // normally starts from the finished value.
                        previousAmount = newAmount;
                    }
                }
            }.start();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setProgressBar(int amount) {
        if (donation.getTargetAmount() != null) {
            if (donation.getCashAmount() != null) {
                amount += donation.getCashAmount();
            }

            int progress = 100;

            if (amount < donation.getTargetAmount()) {
                progress = (int) Math.round((double) amount * 100 / (double) donation.getTargetAmount());
            }

            ProgressBarAnimationHelper progressBarAnimationHelper = new ProgressBarAnimationHelper(progressBar, progress);
            progressBar.startAnimation(progressBarAnimationHelper);
        }
    }

    private void confirmDonation() {
        try {
            // Non-digits are stripped, so "1.000" becomes 1000. An empty field counts as 0. Too
            // many digits make parseInt throw, which is caught below.
            String sEuros = etAmount.getText().toString().replaceAll("[^0-9]+", "");
            int euros = 0;

            if (sEuros.length() > 0)
                euros = Integer.parseInt(sEuros);

            String sCents = etAmountCent.getText().toString().replaceAll("[^0-9]+", "");
            int cents = 0;
            // A leading zero keeps the digits as written, so "05" gives 5. Otherwise a single
            // digit is read as tenths, so "5" gives 50, while "50" stays 50.
            if (sCents.length() > 0 && sCents.substring(0, 1).equalsIgnoreCase("0")) {
                cents = Integer.parseInt(sCents);
            } else {
                if (sCents.length() > 0)
                    cents = Integer.parseInt(sCents);

                if (cents < 10)
                    cents *= 10;
            }

            // The amount is in cents. Valid amounts run from 1 cent up to just under 30000 euros.
            int amount = euros * 100 + cents;

            if (amount > 0 && amount < 30000 * 100) {
                // membershipBalance is non-null here because the button only calls this method
                // after the balance has loaded. With no balance and no credit, the donation goes
                // to the cart. With credit but no balance, a toast refuses it. Above the balance,
                // the user is offered the balance instead. Otherwise the user is asked to confirm.
                if (membershipBalance.getBalance() <= 0 && !module.getPayment().isUseCredit()) {
                    // in cart logic

                    CartItem storedCartItem = DataController.getInstance().getCartItem(donation.get_id());

                    if (storedCartItem != null) {
                        dialogDoubleDonation(storedCartItem, amount);
                    } else {
                        addToCart(amount);
                    }
                } else if (membershipBalance.getBalance() <= 0) {
                    // insufficient funds

                    Toast.makeText(getContext(), R.string.donations_insufficient_funds, Toast.LENGTH_LONG).show();
                } else if (amount > membershipBalance.getBalance()) {
                    // dialog insufficient balance
                    dialogInsufficientBalance();
                } else {
                    // just confirm
                    dialogConfirm(amount);
                }
            } else {
                Toast.makeText(getContext(), R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException e) {
            Log.d(getClass().getSimpleName(), "Unable to format input");

            Toast.makeText(getContext(), R.string.donations_invalid_amount, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The cart already holds this donation. Increase adds the amounts, so 1000 plus 500 gives
     * 1500; replace keeps the new amount. Both remove the old item first, so the cart keeps one
     * item per donation.
     */
    private void dialogDoubleDonation(CartItem storedCartItem, int amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.donations_dialog_double_title);
        builder.setMessage(getString(R.string.donations_dialog_double_text, CurrencyHelper.getCurrency(storedCartItem.getAmount()), CurrencyHelper.getCurrency(amount)));
        builder.setPositiveButton(R.string.common_increase, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataController.getInstance().removeFromCartById(storedCartItem.getIdValue());

                addToCart(storedCartItem.getAmount() + amount);
            }
        });
        builder.setNegativeButton(R.string.common_replace, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataController.getInstance().removeFromCartById(storedCartItem.getIdValue());

                addToCart(amount);
            }
        });
        builder.setNeutralButton(R.string.common_cancel, null);
        builder.show();

        // The keyboard is hidden and focus cleared so the dialog is not covered by the input.
        Util.hideKeyboard(getView());
        etAmount.clearFocus();
        etAmountCent.clearFocus();
    }

    /**
     * Offers to donate the whole remaining balance. Yes goes on to the normal confirmation with
     * that balance as the amount.
     */
    private void dialogInsufficientBalance() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.donations_insufficient_funds);
        builder.setMessage(getString(R.string.donations_dialog_insufficient_balance_text, CurrencyHelper.getCurrency(membershipBalance.getBalance())));
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogConfirm(membershipBalance.getBalance());
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    /**
     * Yes sends the payment through donate; no only closes the dialog.
     */
    private void dialogConfirm(int amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.common_confirm);
        builder.setMessage(getString(R.string.donations_dialog_confirm_text, CurrencyHelper.getCurrency(amount)));
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                donate(amount);
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();

        Util.hideKeyboard(getView());
        etAmount.clearFocus();
        etAmountCent.clearFocus();
    }

    /**
     * Input stays disabled while the payment runs. paymentFailed enables it again; after success,
     * the balance reload does.
     */
    private void donate(int amount) {
        etAmount.setEnabled(false);
        btnDonate.setEnabled(false);

        // This assumes a membership is known. The saved key below uses the same membership and
        // donation ids that initBody reads.
        String membership_id = DataController.getInstance().getMeMembership().get_id();

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.addMembershipPayment(membership_id, donation.get_id(), "DONATION", amount, null);

        SharedPreferences.Editor editor = prefs.edit();
        // The amount is saved as soon as the request is sent, before its result is known.
        editor.putInt("donationAmount" + DataController.getInstance().getMeMembership().get_id() + donation.get_id(), amount);
        editor.apply();

        UtilAnalytics.logEvent(getContext(), "Donation Donate");
    }

    /**
     * Reloads the balance, whose result enables the input again, then shows a thank-you dialog.
     */
    public void membershipPaymentSuccess() {
        if (getContext() == null) return;

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getMembershipBalance();

        DialogToast dialogToast = new DialogToast();
        dialogToast.init("HEART", true, getString(R.string.donations_dialog_thank_you));
        dialogToast.show(getChildFragmentManager(), "");
    }

    public void paymentFailed() {
        // etAmount is bound only when recreate found the donation, so the check avoids touching
        // views that were never bound.
        if (etAmount != null) {
            etAmount.setEnabled(true);
            btnDonate.setEnabled(true);
            ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
        }
    }

    /**
     * Builds the large-image URL from the id of the first image. Returns null when the donation
     * has no images.
     */
    private String getImageUrl() {
        if (donation != null && donation.getImages() != null && donation.getImages().size() > 0) {
            String imageId = donation.getImages().get(0).get_id();

            return ImageHelper.getLargeImageById(getContext(), imageId);
        }

        return null;
    }

    public void onArticleExternal(View view) {
        // Opens the donation's article URL externally and passes the donation id along with the
        // event name.
        ActionHelper.openUrlExternal(getContext(), donation.getArticleUrl(), "Article URL Opened", "donation_id", donation.get_id());
    }

    /**
     * Builds a cart item keyed by "donation_id" with the amount in cents, refreshes the checkout
     * list and expands the panel. The amount is saved for the next prefill.
     */
    private void addToCart(int amount) {
        CartItem cartItem = new CartItem();
        cartItem.setIdKey("donation_id");
        cartItem.setIdValue(donation.get_id());
        cartItem.setAmount(amount);

        DataController.getInstance().addToCart(cartItem);

        fragmentDonationsCheckout.reloadCartItems();

        showCart(SlidingUpPanelLayout.PanelState.EXPANDED);

        Util.hideKeyboard(getView());
        etAmount.clearFocus();
        etAmountCent.clearFocus();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("donationAmount" + DataController.getInstance().getMeMembership().get_id() + donation.get_id(), amount);
        editor.apply();
    }

    public void showCart(SlidingUpPanelLayout.PanelState state) {
        // For EXPANDED, the panel height is set 100 ms after the state change, using the checkout
        // bar dimension.
        slidingLayout.setPanelState(state);

        if(state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slidingLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.bottom_bar_height_checkout));
                }
            }, 100);
        }
    }

    /**
     * A height of 0 together with HIDDEN removes the panel from view; showCart restores the height
     * when it next expands.
     */
    public void closeCart() {
        slidingLayout.setPanelHeight(0);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    public String getDonation_id() {
        // Valid only after the donation has loaded; before that, donation is null.
        return donation.get_id();
    }

    /**
     * Reruns the lookups now that the donation should be cached. onResume is called by hand only
     * if the fragment is already resumed; otherwise the lifecycle will call it.
     */
    public void onDonationResult() {
        recreate();
        if (isResumed()) {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the polling loop while the screen is not in the foreground. initBody restarts it
        // on resume.
        handler.removeCallbacks(runnable);
        videoPlayerHelper.pause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the video view on stop; onPause has only paused it.
        videoPlayerHelper.destroyView();
    }
}
