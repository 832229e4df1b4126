/*
 * Older mutable bean for pledge settings. It shares id, name, year, the show flags, the default
 * amount and the payment lists with PledgeSettings, and adds a nested PreviousPledge record.
 * Fields are private, with plain getter and setter pairs that add no checks. PreviousPledge holds
 * every value as text, amounts included.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;

public class PledgeSettingsOld {

  private String id;
  private String name;
  private String year;
  private boolean showPrevious;
  private boolean showProposal;
  /**
   * Primitive int, so an unset default amount reads as 0 and fractional amounts cannot be stored.
   */
  private int defaultAmount;

  /**
   * The list getters and setters pass the reference itself, so no copy protects these settings
   * from later edits by a caller.
   */
  private List<PledgePaymentType> paymentTypes;
  private List<PledgeTermType> paymentTerms;
  /**
   * Null until setPreviousPledge is called; nothing in this class creates one.
   */
  private PreviousPledge previousPledge;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getYear() {
    return year;
  }

  public void setYear(String year) {
    this.year = year;
  }

  public boolean isShowPrevious() {
    return showPrevious;
  }

  public void setShowPrevious(boolean showPrevious) {
    this.showPrevious = showPrevious;
  }

  public boolean isShowProposal() {
    return showProposal;
  }

  public void setShowProposal(boolean showProposal) {
    this.showProposal = showProposal;
  }

  public int getDefaultAmount() {
    return defaultAmount;
  }

  public void setDefaultAmount(int defaultAmount) {
    this.defaultAmount = defaultAmount;
  }

  public List<PledgePaymentType> getPaymentTypes() {
    return paymentTypes;
  }

  public void setPaymentTypes(List<PledgePaymentType> paymentTypes) {
    this.paymentTypes = paymentTypes;
  }

  public List<PledgeTermType> getPaymentTerms() {
    return paymentTerms;
  }

  public void setPaymentTerms(List<PledgeTermType> paymentTerms) {
    this.paymentTerms = paymentTerms;
  }

  public PreviousPledge getPreviousPledge() {
    return previousPledge;
  }

  public void setPreviousPledge(PreviousPledge previousPledge) {
    this.previousPledge = previousPledge;
  }

  /**
   * Non-static inner class, so constructing one in Java needs an enclosing PledgeSettingsOld,
   * written outer.new PreviousPledge(), and each instance keeps a hidden reference to that outer
   * object.
   */
  public class PreviousPledge {

    private String jaar;
    /**
     * Held as a String, with no parsing or validation in this class.
     */
    private String bedrag;
    private String maandverdeling;
    private String machtigingsid;
    private String machtigingsbanknr;
    private String voorstelnieuwmachtigingsid;

    public String getJaar() {
      return jaar;
    }

    public void setJaar(String jaar) {
      this.jaar = jaar;
    }

    public String getBedrag() {
      return bedrag;
    }

    public void setBedrag(String bedrag) {
      this.bedrag = bedrag;
    }

    public String getMaandverdeling() {
      return maandverdeling;
    }

    public void setMaandverdeling(String maandverdeling) {
      this.maandverdeling = maandverdeling;
    }

    public String getMachtigingsid() {
      return machtigingsid;
    }

    public void setMachtigingsid(String machtigingsid) {
      this.machtigingsid = machtigingsid;
    }

    public String getMachtigingsbanknr() {
      return machtigingsbanknr;
    }

    public void setMachtigingsbanknr(String machtigingsbanknr) {
      this.machtigingsbanknr = machtigingsbanknr;
    }

    public String getVoorstelnieuwmachtigingsid() {
      return voorstelnieuwmachtigingsid;
    }

    public void setVoorstelnieuwmachtigingsid(String voorstelnieuwmachtigingsid) {
      this.voorstelnieuwmachtigingsid = voorstelnieuwmachtigingsid;
    }
  }
}
