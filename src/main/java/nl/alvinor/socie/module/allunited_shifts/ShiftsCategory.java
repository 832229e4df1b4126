/*
 * Filter choices for the month shift list, with a shared mutable wrapper defaulting to ALL.
 */
package nl.alvinor.socie.module.allunited_shifts;

public enum ShiftsCategory {
  ALL, MY, OPEN;

  public static class Wrapper {
    public ShiftsCategory value = ALL;
  }
}
