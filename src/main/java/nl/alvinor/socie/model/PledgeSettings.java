/*
 * Mutable bean describing pledge settings: texts, a year, a default amount and an optional
 * increase, display and edit flags, and lists of allowed payment types and terms. Each field is
 * private, with a getter and setter pair that add no checks.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;

public class PledgeSettings {

  private String id;
  private String name;
  private String content;
  /**
   * Boxed Double, so an unset increase stays null, unlike the int and boolean fields, which
   * default to 0 and false.
   */
  private Double amountIncrease;
  private String year;
  private String imageUrl;
  /**
   * An int, so fractional amounts cannot be held here, while amountIncrease is a Double.
   */
  private int defaultAmount;
  private boolean showPrevious;
  private boolean showProposal;
  /**
   * With isDemo and setDemo the bean property is named demo rather than isDemo, which matters to
   * anything mapping by property name.
   */
  private boolean isDemo;
  private boolean allowEdits;
  private boolean showTermAmount;

  /**
   * Getters and setters hand over the list reference itself, so changes made through a returned
   * list alter these settings.
   */
  private List<PledgePaymentType> paymentTypes;
  private List<PledgeTermType> paymentTerms;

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

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getYear() {
    return year;
  }

  public void setYear(String year) {
    this.year = year;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public int getDefaultAmount() {
    return defaultAmount;
  }

  public void setDefaultAmount(int defaultAmount) {
    this.defaultAmount = defaultAmount;
  }

  public Double getAmountIncrease() {
    return amountIncrease;
  }

  public void setAmountIncrease(Double amountIncrease) {
    this.amountIncrease = amountIncrease;
  }

  public boolean isDemo() {
    return isDemo;
  }

  public void setDemo(boolean demo) {
    isDemo = demo;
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

  public boolean isAllowEdits() {
    return allowEdits;
  }

  public void setAllowEdits(boolean allowEdits) {
    this.allowEdits = allowEdits;
  }

  public boolean isShowTermAmount() {
    return showTermAmount;
  }

  public void setShowTermAmount(boolean showTermAmount) {
    this.showTermAmount = showTermAmount;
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
}
