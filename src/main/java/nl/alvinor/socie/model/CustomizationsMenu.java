/*
 * Serializable menu layout with bottom, personal and other item arrays, each starting empty so
 * none is null until it is reassigned.
 */
package nl.alvinor.socie.model;

import java.io.Serializable;

public class CustomizationsMenu implements Serializable {
    public CustomizationsMenuItem[] bottom = new CustomizationsMenuItem[0];
    public CustomizationsMenuItem[] personal = new CustomizationsMenuItem[0];
    public CustomizationsMenuItem[] others = new CustomizationsMenuItem[0];
}
