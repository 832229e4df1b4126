package nl.alvinor.socie.data;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import nl.alvinor.socie.ActCheckout;
import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.ActPledgeConfirm;
import nl.alvinor.socie.ActPledgeConfirmOld;
import nl.alvinor.socie.ChargeNewFragment;
import nl.alvinor.socie.DetailDonationNewFragment;
import nl.alvinor.socie.PaymentsNewFragment;
import nl.alvinor.socie.fragment.DonationsNewFragment;
import nl.alvinor.socie.fragment.FragmentBarTab;
import nl.alvinor.socie.fragment.FragmentDonationsCheckout;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeOld;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.PledgeSettingsOld;
import nl.alvinor.socie.model.post.OldPostBodyScipio;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyDonation;
import nl.alvinor.socie.model.post.PostBodyScipio;
import nl.alvinor.socie.util.UtilServer;

public class VolleyFeedLoader {

    private static RequestQueue volleyRequestQueue;

    private String community_id;
    private Map<String, String> headers;
    private Object listener;

    public interface VolleyFeedListener<E> {

        void onResponse(E response);

        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    private Response.Listener<PledgeSettings[]> resultPledgeSettings() {
        return new Response.Listener<PledgeSettings[]>() {
            @Override
            public void onResponse(PledgeSettings[] pledgeSettings) {
                Log.d("VolleyFeedLoader", pledgeSettings.getClass().getSimpleName() + " fetched: " + pledgeSettings.length);
                DataController.getInstance().setPledgeSettings(Arrays.asList(pledgeSettings));
                if (listener.getClass() == FragmentPledges.class) {
                    ((FragmentPledges) listener).onPledgeSettingsResult(Arrays.asList(pledgeSettings));
                }
            }
        };
    }

    public void getPledgeCurrent(String pledgeId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge" + "?pledgeId=" + pledgeId + "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, Pledge.class, headers, resultPledgeCurrent(), resultErrorListener(url)));
    }

    private Response.Listener<Pledge> resultPledgeCurrent() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d("VolleyFeedLoader", pledge.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == ActDetailPledge.class) {
                    ((ActDetailPledge) listener).onPledgeResult(pledge);
                } else if (listener.getClass() == FragmentPledges.class) {
                    ((FragmentPledges) listener).onPledgeResult(pledge);
                }
            }
        };
    }

    public void getPledgePrevious(String pledgeId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge_previous" + "?pledgeId=" + pledgeId + "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, Pledge.class, headers, resultPledgePrevious(), resultErrorListener(url)));
    }

    private Response.Listener<Pledge> resultPledgePrevious() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d("VolleyFeedLoader", pledge.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == ActDetailPledge.class) {
                    ((ActDetailPledge) listener).onPledgePreviousResult(pledge);
                }
            }
        };
    }

    public void getPledgeSubmit(String pledgeId, String year, String membership_id, int amount, String paymentId, String terms, String iban) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";
        PostBodyScipio body = new PostBodyScipio();
        body.pledgeId = pledgeId;
        body.year = year;
        body.externalReference = membership_id;
        body.amount = amount;
        body.paymentId = paymentId;
        body.terms = terms;
        body.iban = iban;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultPledgeSubmit(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultPledgeSubmit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.d("VolleyFeedLoader", "Pledge submit completed");
                if (listener.getClass() == ActPledgeConfirm.class) {
                    ((ActPledgeConfirm) listener).onChurchPledgeSubmitResult();
                }
            }
        };
    }

    public void getPledge() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge" + "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, PledgeOld.class, headers, resultPledge(), resultErrorListener(url)));
    }

    private Response.Listener<PledgeOld> resultPledge() {
        return new Response.Listener<PledgeOld>() {
            @Override
            public void onResponse(PledgeOld pledge) {
                Log.d("VolleyFeedLoader", pledge.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == FragmentPledge.class) {
                    ((FragmentPledge) listener).onChurchPledgeResult(pledge);
                }
            }
        };
    }

    public void getPledgePrev() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge_previous" + "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, PledgeSettingsOld.class, headers, resultPledgePrev(), resultErrorListener(url)));
    }

    private Response.Listener<PledgeSettingsOld> resultPledgePrev() {
        return new Response.Listener<PledgeSettingsOld>() {
            @Override
            public void onResponse(PledgeSettingsOld pledgeSettings) {
                Log.d("VolleyFeedLoader", pledgeSettings.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == FragmentPledge.class) {
                    ((FragmentPledge) listener).onChurchPledgePreviousResult(pledgeSettings);
                }
            }
        };
    }

    public void getPledgeSubmitOld(String incasso_id, String membership_id, int amount, String paymentType, String terms, String iban) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge";
        OldPostBodyScipio body = new OldPostBodyScipio();
        body.incassantId = incasso_id;
        body.externalReference = membership_id;
        body.amount = amount;
        body.paymentType = paymentType;
        body.terms = terms;
        body.iban = iban;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultPledgeSubmitOld(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultPledgeSubmitOld() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.d("VolleyFeedLoader", "PledgeSettingsOld submit completed");
                if (listener.getClass() == ActPledgeConfirmOld.class) {
                    ((ActPledgeConfirmOld) listener).onChurchPledgeSubmitResultOld();
                }
            }
        };
    }

    public void registerEvent(String event_id, String membership_id, String registerCategory) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + event_id + "/register";
        PostBody body = new PostBody();
        body.membership_id = membership_id;
        body.category = registerCategory;
        body.register = registerCategory != null;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Object.class, headers, body, resultRegisterEvent(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterEvent() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i("VolleyFeedLoader", "Event (un)registration done");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Object>) listener).onResponse(null);
                }
            }
        };
    }

    public void getMembershipBalance() {
        if (DataController.getInstance().getMeMembership() != null) {
            String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + DataController.getInstance().getMeMembership().get_id() + "/balance";
            volleyRequestQueue.add(new GsonRequest<>(url, MembershipBalance.class, headers, resultMembershipBalance(), resultErrorListener(url)));
        }
    }

    private Response.Listener<MembershipBalance> resultMembershipBalance() {
        return new Response.Listener<MembershipBalance>() {
            @Override
            public void onResponse(MembershipBalance membershipBalance) {
                Log.d("VolleyFeedLoader", "Membership balance fetched");
                if (listener.getClass() == DonationsNewFragment.class) {
                    ((DonationsNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                } else if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                } else if (listener.getClass() == PaymentsNewFragment.class) {
                    ((PaymentsNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                } else if (listener.getClass() == ChargeNewFragment.class) {
                    ((ChargeNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                }
            }
        };
    }

    public void getMembershipPayments() {
        if (DataController.getInstance().getMeMembership() != null) {
            String url = UtilServer.addUrlSortParams(UtilServer.getHost() + "communities/" + community_id + "/memberships/" + DataController.getInstance().getMeMembership().get_id() + "/payments/", "-created");
            volleyRequestQueue.add(new GsonRequest<>(url, Payment[].class, headers, resultMembershipPayments(), resultErrorListener(url)));
        }
    }

    private Response.Listener<Payment[]> resultMembershipPayments() {
        return new Response.Listener<Payment[]>() {
            @Override
            public void onResponse(Payment[] payments) {
                Log.d("VolleyFeedLoader", payments.getClass().getSimpleName() + " fetched: " + payments.length);
                if (listener.getClass() == PaymentsNewFragment.class) {
                    ((PaymentsNewFragment) listener).onPaymentsResult(Arrays.asList(payments));
                }
            }
        };
    }

    public void getMembershipPayment(String payment_id) {
        if (DataController.getInstance().getMeMembership() != null) {
            String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + DataController.getInstance().getMeMembership().get_id() + "/payments/" + payment_id;
            volleyRequestQueue.add(new GsonRequest<>(url, Payment.class, headers, resultMembershipPayment(), resultErrorListener(url)));
        }
    }

    private Response.Listener<Payment> resultMembershipPayment() {
        return new Response.Listener<Payment>() {
            @Override
            public void onResponse(Payment payment) {
                Log.d("VolleyFeedLoader", "Payment fetched");
                if (listener.getClass() == ActCheckout.class) {
                    ((ActCheckout) listener).onMembershipPaymentResult(payment);
                }
            }
        };
    }

    public void addMembershipPayment(String membership_id, String donation_id, String paymentType, int amount, String iban) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.donation_id = donation_id;
        body.type = paymentType;
        body.amount = amount;
        body.iban = iban;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultAddMembershipPayment(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultAddMembershipPayment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i("VolleyFeedLoader", "Membership payment done");
                if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment) listener).membershipPaymentSuccess();
                }
            }
        };
    }

    public void addMembershipPaymentScipio(String membership_id, String paymentType, int amount, String iban) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = paymentType;
        body.amount = amount;
        body.iban = iban;
        body.paymentProvider = "SCIPIO";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultMembershipPaymentScipio(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultMembershipPaymentScipio() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i("VolleyFeedLoader", "Membership payment done");
                if (listener.getClass() == ChargeNewFragment.class) {
                    ((ChargeNewFragment) listener).membershipPaymentScipioSuccess();
                }
            }
        };
    }

    public void addMembershipPaymentDonationsScipio(String membership_id, ArrayList<PostBodyDonation> donations, String iban) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = "CHARGE";
        body.paymentProvider = "SCIPIO";
        body.donations = donations;
        if (iban != null) {
            body.iban = iban;
        }

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultMembershipPaymentDonationsScipio(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultMembershipPaymentDonationsScipio() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i("VolleyFeedLoader", "Membership payment donations done");
                if (listener.getClass() == FragmentDonationsCheckout.class) {
                    ((FragmentDonationsCheckout) listener).membershipPaymentDonationsScipioSuccess();
                }
            }
        };
    }

    public void addMembershipPaymentMollie(String membership_id, String paymentType, int amount) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = paymentType;
        body.amount = amount;
        body.paymentProvider = "MOLLIE";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Payment.class, headers, body, resultMembershipPaymentMollie(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Payment> resultMembershipPaymentMollie() {
        return new Response.Listener<Payment>() {
            @Override
            public void onResponse(Payment payment) {
                Log.i("VolleyFeedLoader", "Membership payment done");
                if (listener.getClass() == ChargeNewFragment.class) {
                    ((ChargeNewFragment) listener).membershipPaymentMollieSuccess(payment);
                }
            }
        };
    }

    public void addMembershipPaymentDonationsMollie(String membership_id, ArrayList<PostBodyDonation> donations) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = "CHARGE";
        body.paymentProvider = "MOLLIE";
        body.donations = donations;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Payment.class, headers, body, resultMembershipPaymentDonationsMollie(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Payment> resultMembershipPaymentDonationsMollie() {
        return new Response.Listener<Payment>() {
            @Override
            public void onResponse(Payment payment) {
                Log.i("VolleyFeedLoader", "Membership payment donations done");
                if (listener.getClass() == FragmentDonationsCheckout.class) {
                    ((FragmentDonationsCheckout) listener).membershipPaymentDonationsMollieSuccess(payment);
                }
            }
        };
    }

    public void getUSCBarTab(String debiNR, String clientGuid) {
        // The GUID is inserted without its surrounding braces
        clientGuid = clientGuid.replace("{", "").replace("}", "");
        String url = "http://bartab-host.example:8080//DebtorTransactions/api/DebtorTransactions/TransAction/20/_DEBI_/_GUID_/?type=json";
        url = url.replace("_DEBI_", debiNR);
        url = url.replace("_GUID_", clientGuid);
        volleyRequestQueue.add(new GsonRequest<>(url, BarTab.class, headers, resultUSCBarTab(), resultErrorListener(url)));
    }

    private Response.Listener<BarTab> resultUSCBarTab() {
        return new Response.Listener<BarTab>() {
            @Override
            public void onResponse(BarTab barTab) {
                Log.d("VolleyFeedLoader", barTab.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == FragmentBarTab.class) {
                    ((FragmentBarTab) listener).onBarTabResult(barTab);
                }
            }
        };
    }

    public void uploadFile(byte[] data, String file_dir, String file_name, String mime_type) {
        if (DataController.getInstance().getMeMembership() != null) {
            String path = "communities/" + community_id + "/" + file_dir + "/";
            String url = UtilServer.getHost() + "communities/" + community_id + "/amazon_files";

            if (DataController.getInstance().getMeMembership() == null) {
                return;
            }
            url = url + "?path=" + path;
            url = url + "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

            try {
                volleyRequestQueue.add(new MultipartRequest(Request.Method.POST, url, headers, onUploadFileResult(), resultErrorListener(url), data, file_name, mime_type, false));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
            }
        }
    }

}
