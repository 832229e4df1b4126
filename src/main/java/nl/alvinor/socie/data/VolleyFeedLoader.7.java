package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.DetailDonationNewFragment;
import nl.alvinor.socie.act_tennis.TennisCourtReservationFragment;
import nl.alvinor.socie.act_tennis.TennisCourtReservationsFragment;
import nl.alvinor.socie.act_tennis.TennisSearchFragment;
import nl.alvinor.socie.act_tennis.TennisSearchSettingsFragment;
import nl.alvinor.socie.fragment.DonationsNewFragment;
import nl.alvinor.socie.fragment.FragmentTennisCourts;
import nl.alvinor.socie.fragment.FragmentTennisReservationUpdate;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsGuestsInfoResponse;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilServer;

public class VolleyFeedLoader {
    private String community_id;
    private Object listener;
    private static RequestQueue volleyRequestQueue;
    private Map<String, String> headers;

    public interface VolleyFeedListener<E> {
        void onResponse(E response);
        void onRequestFailed(int requestId, ErrorMessage errorMessage);
    }

    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener)listener).onResponse(response);
            }
        }
    }

    private Response.Listener<TennisDay[]> resultTennisDays() {
        return new Response.Listener<TennisDay[]>() {
            @Override
            public void onResponse(TennisDay[] tennisDays) {
                Log.d("VolleyFeedLoader", tennisDays.getClass().getSimpleName() + " fetched: ");
                if (listener.getClass() == FragmentTennisCourts.class) {
                    ((FragmentTennisCourts)listener).onTennisDays(Arrays.asList(tennisDays));
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisDays);
                }
            }
        };
    }

    public void getTennisCourtOverview(String dateString, String moduleId) {
        String url = UtilServer.addUrlParam(UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/overview", "date", dateString);
        GsonRequest<TennisCourts> request = new GsonRequest(url, TennisCourts.class, headers, resultTennisCourtOverview(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourts> resultTennisCourtOverview() {
        return new Response.Listener<TennisCourts>() {
            @Override
            public void onResponse(TennisCourts tennisCourts) {
                Log.d("VolleyFeedLoader", tennisCourts.getClass().getSimpleName() + " fetched: ");
                if (listener.getClass() == FragmentTennisCourts.class) {
                    ((FragmentTennisCourts)listener).onTennisCourtSlotsResult(tennisCourts);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourts);
                }
            }
        };
    }

    public void getTennisCourtSlots(String dateString, String externalReference, String moduleId) {
        getTennisCourtSlots(dateString, externalReference, moduleId, 0);
    }

    public void getTennisCourtSlots(String dateString, String externalReference, String moduleId, int guestAmount) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/slots";
        url = UtilServer.addUrlParam(url, "date", dateString);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);
        url = UtilServer.addUrlParam(url, "guestAmount", "" + guestAmount);
        GsonRequest<TennisCourts> request = new GsonRequest(url, TennisCourts.class, headers, resultTennisCourtSlots(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourts> resultTennisCourtSlots() {
        return new Response.Listener<TennisCourts>() {
            @Override
            public void onResponse(TennisCourts tennisCourts) {
                Log.d("VolleyFeedLoader", tennisCourts.getClass().getSimpleName() + " fetched: ");
                if (listener.getClass() == FragmentTennisCourts.class) {
                    ((FragmentTennisCourts)listener).onTennisCourtSlotsResult(tennisCourts);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourts);
                }
            }
        };
    }

    public void getTennisCourtContacts(String moduleType) {
        Module module = DataController.getInstance().getModuleByType(moduleType);
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/my_contacts";
        GsonRequest<TennisCourtMembership[]> request = new GsonRequest(url, TennisCourtMembership[].class, headers, resultTennisCourtContacts(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourtMembership[]> resultTennisCourtContacts() {
        return new Response.Listener<TennisCourtMembership[]>() {
            @Override
            public void onResponse(TennisCourtMembership[] tennisCourtMembers) {
                Log.d("VolleyFeedLoader", tennisCourtMembers.getClass().getSimpleName() + " fetched");
                if (listener instanceof TennisCourtReservationFragment) {
                    ((TennisCourtReservationFragment)listener).onTennisCourtContactsResult(Arrays.asList(tennisCourtMembers));
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtMembers);
                }
            }
        };
    }

    public void getTennisCourtGuestsInfo(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/guests_info";
        GsonRequest<AllUnitedTennisCourtsGuestsInfoResponse> request = new GsonRequest(url, AllUnitedTennisCourtsGuestsInfoResponse.class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void getTennisCourtReservation(String moduleType, String reservationId) {
        Module module = DataController.getInstance().getModuleByType(moduleType);
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/reservations/" + reservationId;
        GsonRequest<TennisCourtReservation> request = new GsonRequest(url, TennisCourtReservation.class, headers, resultTennisCourtReservation(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourtReservation> resultTennisCourtReservation() {
        return new Response.Listener<TennisCourtReservation>() {
            @Override
            public void onResponse(TennisCourtReservation tennisCourtReservation) {
                Log.d("VolleyFeedLoader", tennisCourtReservation.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == FragmentTennisReservationUpdate.class) {
                    ((FragmentTennisReservationUpdate)listener).onTennisCourtReservationResult(tennisCourtReservation);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtReservation);
                }
            }
        };
    }

    public void getTennisCourtReservations(String moduleType) {
        Module module = DataController.getInstance().getModuleByType(moduleType);
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/my_reservations";
        GsonRequest<TennisCourtReservation[]> request = new GsonRequest(url, TennisCourtReservation[].class, headers, resultTennisCourtReservations(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourtReservation[]> resultTennisCourtReservations() {
        return new Response.Listener<TennisCourtReservation[]>() {
            @Override
            public void onResponse(TennisCourtReservation[] tennisCourtReservations) {
                Log.d("VolleyFeedLoader", tennisCourtReservations.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == TennisCourtReservationsFragment.class) {
                    ((TennisCourtReservationsFragment)listener).onTennisCourtReservationsResult(Arrays.asList(tennisCourtReservations));
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtReservations);
                }
            }
        };
    }

    public void createTennisCourtReservation(String dateString, String md5SlotKey, String externalReferences) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_reservation_create";
        url = UtilServer.addUrlParam(url, "date", dateString);
        url = UtilServer.addUrlParam(url, "md5slotkey", md5SlotKey);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReferences);
        GsonRequest<Void> request = new GsonRequest(url, Void.class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void postTennisCourtReservation(AllUnitedTennisCourtsReservationPostInput reservationPost) {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/reservations/";
        try {
            GsonRequest<Void> request = new GsonRequest(1, url, Void.class, headers, reservationPost, new SocieResponseListener(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void updateTennisCourtReservation(String reservationId, String externalReference) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_reservation_update";
        url = UtilServer.addUrlParam(url, "reservationId", reservationId);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);
        GsonRequest<Void> request = new GsonRequest(url, Void.class, headers, resultTennisCourtReservationUpdate(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Void> resultTennisCourtReservationUpdate() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void tennisCourtReservation) {
                Log.d("VolleyFeedLoader", "TennisCourtReservation updated");
                if (listener.getClass() == FragmentTennisReservationUpdate.class) {
                    ((FragmentTennisReservationUpdate)listener).onTennisCourtReservationUpdateResult();
                }
            }
        };
    }

    public void patchTennisCourtReservation(String reservationId, AllUnitedTennisCourtsReservationPatchInput reservationPatch) {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/reservations//" + reservationId;
        try {
            GsonRequest<Void> request = new GsonRequest(7, url, Void.class, headers, reservationPatch, new SocieResponseListener(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void deleteTennisCourtReservation(String reservationId, String externalReference) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_reservation_delete";
        url = UtilServer.addUrlParam(url, "reservationId", reservationId);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);
        GsonRequest<Void> request = new GsonRequest(url, Void.class, headers, resultTennisCourtReservationDelete(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Void> resultTennisCourtReservationDelete() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void tennisCourtReservation) {
                Log.d("VolleyFeedLoader", "TennisCourtReservation deleted");
                if (listener.getClass() == FragmentTennisReservationUpdate.class) {
                    ((FragmentTennisReservationUpdate)listener).onTennisCourtReservationDeleteResult();
                } else if (listener.getClass() == TennisCourtReservationsFragment.class) {
                    ((TennisCourtReservationsFragment)listener).onTennisCourtReservationDeleteResult();
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtReservation);
                }
            }
        };
    }

    public void getTennisSearchAvailability() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability";
        PostBodyAllUnited postBodyAllUnited = new PostBodyAllUnited();
        postBodyAllUnited.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        try {
            GsonRequest<TennisSearchAvailability> request = new GsonRequest(1, url, TennisSearchAvailability.class, headers, postBodyAllUnited, resultGetTennisSearchAvailability(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisSearchAvailability> resultGetTennisSearchAvailability() {
        return new Response.Listener<TennisSearchAvailability>() {
            @Override
            public void onResponse(TennisSearchAvailability tennisSearchAvailability) {
                Log.d("VolleyFeedLoader", "TennisSearchAvailability fetched");
                DataController.getInstance().setTennisSearchAvailability(tennisSearchAvailability);
                if (listener.getClass() == TennisSearchFragment.class) {
                    ((TennisSearchFragment)listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
                } else if (listener.getClass() == TennisSearchSettingsFragment.class) {
                    ((TennisSearchSettingsFragment)listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisSearchAvailability);
                }
            }
        };
    }

    public void setTennisSearchAvailabilityEdit(TennisSearchAvailability tennisSearchAvailability) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability_edit";
        try {
            GsonRequest<Void> request = new GsonRequest(1, url, Void.class, headers, tennisSearchAvailability, resultGetTennisSearchAvailabilityEdit(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultGetTennisSearchAvailabilityEdit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void tennisSearchAvailability) {
                Log.d("VolleyFeedLoader", "TennisSearchAvailabilityEdit fetched");
                if (listener.getClass() == TennisSearchSettingsFragment.class) {
                    ((TennisSearchSettingsFragment)listener).onTennisSearchAvailabilityEditResult();
                }
            }
        };
    }

    public void getTennisSearchPlayers(TennisSearchRequest tennisSearchRequest) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_tennis_buddy/search";
        try {
            GsonRequest<TennisSearchResponse[]> request = new GsonRequest(1, url, TennisSearchResponse[].class, headers, tennisSearchRequest, resultGetTennisSearchPlayers(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisSearchResponse[]> resultGetTennisSearchPlayers() {
        return new Response.Listener<TennisSearchResponse[]>() {
            @Override
            public void onResponse(TennisSearchResponse[] tennisSearchResponses) {
                Log.d("VolleyFeedLoader", tennisSearchResponses.getClass().getSimpleName() + " fetched: " + tennisSearchResponses.length);
                if (listener.getClass() == TennisSearchFragment.class) {
                    ((TennisSearchFragment)listener).onTennisSearchPlayersResult(Arrays.asList(tennisSearchResponses));
                }
            }
        };
    }

    public void getUpcomingMatches(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_matches/upcoming";
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> request = new GsonRequest(url, AllUnitedTeam.AllUnitedTeamMatch[].class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void getPlayedMatches(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_matches/played";
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> request = new GsonRequest(url, AllUnitedTeam.AllUnitedTeamMatch[].class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void getDonations(String moduleString) {
        int daysVisible = 0;
        Module module = DataController.getInstance().getModule(moduleString);
        if (module != null) {
            if (module.getPreferences() != null) {
                daysVisible = module.getPreferences().getDaysVisible();
            }
        }
        String url = UtilServer.getHost() + "communities/" + community_id + "/donations" + "/?daysVisible=" + daysVisible;
        GsonRequest<Donation[]> request = new GsonRequest(url, Donation[].class, headers, resultDonations(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Donation[]> resultDonations() {
        return new Response.Listener<Donation[]>() {
            @Override
            public void onResponse(Donation[] donations) {
                Log.d("VolleyFeedLoader", donations.getClass().getSimpleName() + " fetched: " + donations.length);
                DataController.getInstance().setDonations(Arrays.asList(donations));
                if (listener.getClass() == DonationsNewFragment.class) {
                    ((DonationsNewFragment)listener).onDonationsResult();
                }
            }
        };
    }

    public void getDonation(String donationId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/donations/" + donationId;
        GsonRequest<Donation> request = new GsonRequest(url, Donation.class, headers, resultGetDonation(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Donation> resultGetDonation() {
        return new Response.Listener<Donation>() {
            @Override
            public void onResponse(Donation donation) {
                Log.d("VolleyFeedLoader", donation.getClass().getSimpleName() + " fetched");
                DataController.getInstance().setDonation(donation);
                if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment)listener).onDonationResult();
                }
            }
        };
    }

    public void getDonationAmount(String donationId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/donations/" + donationId + "/amount";
        GsonRequest<DonationAmount> request = new GsonRequest(url, DonationAmount.class, headers, resultDonationAmount(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<DonationAmount> resultDonationAmount() {
        return new Response.Listener<DonationAmount>() {
            @Override
            public void onResponse(DonationAmount donationAmount) {
                Log.d("VolleyFeedLoader", donationAmount.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment)listener).onDonationAmountResult(donationAmount);
                }
            }
        };
    }

    public void getPledgeSettings() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges";
        url += "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        GsonRequest<PledgeSettings[]> request = new GsonRequest(url, PledgeSettings[].class, headers, resultPledgeSettings(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

}
