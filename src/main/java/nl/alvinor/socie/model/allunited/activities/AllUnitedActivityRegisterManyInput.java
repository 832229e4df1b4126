/*
 * Batches several registrations; the array starts empty rather than null.
 */
package nl.alvinor.socie.model.allunited.activities;

public class AllUnitedActivityRegisterManyInput {
    public AllUnitedActivityRegisterInput[] attendants = new AllUnitedActivityRegisterInput[0];
}
