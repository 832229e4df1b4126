/*
 * A labelled block whose rows are each an array of AllUnitedFieldRow cells.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AllUnitedFieldRow;

public class AllUnitedField {
    private String blockLabel;
    private List<AllUnitedFieldRow[]> blockRows;

    public String getBlockLabel() {
        return blockLabel;
    }

    public List<AllUnitedFieldRow[]> getBlockRows() {
        return blockRows;
    }
}
