package app.livedata;

/**
 * Text styles at the cursor of the outline row being edited: bold, italic, underline and
 * strikethrough. The outline adapter posts it on "bus_key_outline_span_state" and the outline
 * page lights its style buttons from it.
 */
public class SpanState {
    public final boolean bold;
    public final boolean italic;
    public final boolean underline;
    public final boolean strike;

    public SpanState(boolean bold, boolean italic, boolean underline, boolean strike) {
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strike = strike;
    }
}
