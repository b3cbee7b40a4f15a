package shared.core.model.pay;

/**
 * Pay event: the member info was updated (PayCallback).
 */
public class MemberInfoEvent {
}
