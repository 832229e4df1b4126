/*
 * Three activity kinds, held in the type field of AllUnitedActivity.
 */
package nl.alvinor.socie.model.allunited.activities;

public enum AllUnitedActivityType {
    EVENT,
    COURSE,
    TRAINING
}
