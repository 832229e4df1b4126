/*
 * Serializable payment body; year stays a string, while amount is an int that defaults to zero.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyScipio implements Serializable {

  public String pledgeId;
  public String terms;
  public String year;
  public int amount;
  public String iban;
  public String paymentId;
  public String externalReference;

}
