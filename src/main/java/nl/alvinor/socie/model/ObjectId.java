/*
 * Serializable holder of one string id with a fixed serialVersionUID.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class ObjectId implements Serializable {

  private static final long serialVersionUID = 8996246905365269832L;

  public String _id;

}
