package shared.core.model.pay;

/**
 * Pay event: an invoice was updated (PayCallback).
 */
public class InvoiceEvent {
}
