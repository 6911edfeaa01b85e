/*
 * Turns one feedback type, fixed at construction, into instrumentation calls when reportEvent
 * runs. Six types send only a named action and ignore the report. The two stay-in-touch types
 * first send a feedback CustomEvent built from the report's rating, with the client id and
 * settings version, and then their action. Any other type falls to default and sends nothing.
 */
package com.bridato.syncdrive.android.model.appfeedback;

import com.bridato.syncdrive.android.model.InstrumentationConstants;
import com.minonia.android.appfeedback.io.reporting.Report;
import com.minonia.android.appfeedback.io.reporting.ReportingProvider;
import com.minonia.android.instrumentation.InstrumentationManager;
import com.minonia.android.instrumentation.events.CustomEvent;
import com.minonia.storage.util.TextUtils;

public class CountlyReporting implements ReportingProvider {

    /**
     * Chosen per instance; AppFeedback creates a new instance for each report.
     */
    private final InstrumentationConstants.InAppFeedback feedbackType;

    final InstrumentationManager instrumentationManager;

    public CountlyReporting(InstrumentationManager manager,
                            InstrumentationConstants.InAppFeedback feedbackType) {
		this.instrumentationManager = manager;
        this.feedbackType = feedbackType;
    }

    public final void reportEvent(Report report) {
        switch (feedbackType) {
            case IN_APP_FEEDBACK_PROMPT_RATE_FIVE_STAR:
                instrumentationManager.sendAction("InAppFeedbackPromptRateFiveStars");
                break;
            case IN_APP_FEEDBACK_PROMPT_FEEDBACK:
                instrumentationManager.sendAction("InAppFeedbackPromptFeedback");
                break;
            case IN_APP_FEEDBACK_PROMPT_NO_THANKS:
                instrumentationManager.sendAction("InAppFeedbackPromptNoThanks");
                break;
            case IN_APP_FEEDBACK_PROMPT_DONT_SHOW_AGAIN:
                instrumentationManager.sendAction("InAppFeedbackPromptDontShowAgain");
                break;
            case SHARE_YOUR_FEEDBACK_CANCEL:
                instrumentationManager.sendAction("ShareYourFeedbackCancel");
                break;
            case SHARE_YOUR_FEEDBACK_SEND_FEEDBACK:
                instrumentationManager.sendAction("ShareYourFeedbackSendFeedback");
                break;
            case LETS_STAY_IN_TOUCH_NO_THANKS:
                // When the comment is empty, the event leaves out the comment name and value and
                // keeps only rating and settings version.
                if (!TextUtils.isEmpty(report.getRating().getComment())){
                    // The rating is sent as text through String.valueOf; a float 4.0F, for
                    // example, becomes 4.0.
                    instrumentationManager.sendEvent(new CustomEvent(
                            "feedback", instrumentationManager.getClientId(),
                            "comment", report.getRating().getComment(),
                            "rating", String.valueOf(report.getRating().getRating()),
                            "settings_version", report.getRating().getSettingsVersion()));
                }
                else {
                    instrumentationManager.sendEvent(new CustomEvent(
                            "feedback", instrumentationManager.getClientId(),
                            "rating", String.valueOf(report.getRating().getRating()),
                            "settings_version", report.getRating().getSettingsVersion()));
                }
                // The action is sent after the event in both branches.
                instrumentationManager.sendAction("LetsStayInTouchNoThanks");
                break;
            case LETS_STAY_IN_TOUCH_YES_PLEASE:
                // Unlike the no-thanks case, the mail id and comment are always included, even
                // when empty.
                instrumentationManager.sendEvent(new CustomEvent(
						"feedback", instrumentationManager.getClientId(),
                        "UserMailId", report.getRating().getUserMailId(),
                        "comment", report.getRating().getComment(),
                        "rating", String.valueOf(report.getRating().getRating()),
						"settings_version", report.getRating().getSettingsVersion()));

                instrumentationManager.sendAction("LetsStayInTouchYesPlease");
                break;
            // Any enum value without a case here produces no instrumentation call.
            default:
                break;
        }
    }

}
