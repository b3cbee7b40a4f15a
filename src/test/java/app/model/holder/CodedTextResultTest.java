package app.model.holder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodedTextResultTest {
    /** Text set on a coded result is the text it gives back. */
    @Test
    public void setTextIsReadBackByGetText() {
        CodedTextResult result = new CodedTextResult(false, false, 0, "first");
        result.setText("second");
        assertEquals("second", result.getText());
    }
}
