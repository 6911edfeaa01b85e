/*
 * Turns the error codes carried by NabException into titled warning dialogs shown on an Activity,
 * and also shows plain message dialogs through a reusable AlertDialog builder.
 * showErrorDialog(NabException) is the hub: showError, render, takeAction and
 * displayErrorMessageByNabException all lead to it. It logs the exception, uses a switch to pick a
 * title and message string for the code, then hands them to constructErrorMessage, which builds a
 * CustomAlertDialog through DialogFactory. The state shared across calls is the target activity,
 * the optional plan name, pendingException and the finishOnDismiss flag, which showError sets only
 * for the length of its own call.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.bridato.syncdrive.android.model.nab.exceptions.NabException;
import com.bridato.syncdrive.android.model.util.GenericExceptionHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

/*
 *An ErrorDisplayer (an android Dialog built through the Dialog Factory) to display the most
 *common exceptions.
 *
*/
public class ErrorDisplayer {
	
	/**
	 * Receives every NabException through GenericExceptionHelper.logException before any dialog is
	 * considered.
	 */
	private final Log log;
    private final DialogFactory dialogFactory;
    /**
     * Built once per instance and not cancelable. showErrorDialog(String) reuses it and overwrites
     * the message and positive button on each call.
     */
    private AlertDialog.Builder errorDailogBuilder;
    /**
     * Target of every NabException dialog. With the Context constructor it stays null until
     * showError assigns one, and while it is null those dialogs are skipped.
     */
    Activity activity;  
    private Context context;
    /**
     * Null unless the four-argument constructor supplied it. It is passed as the format argument
     * of the message for code 4602.
     */
    private String currentPlan;
    private String changeParam;
    
    private static final String LOG_TAG = "ErrorDisplayer";
    /** The error that render() shows, set by ErrorDisplayFactory.create. */
    NabException pendingException;
    /** Set by showError: the screen finishes once the error dialog is gone. */
    private boolean finishOnDismiss;
    /**
	 * A constructor that takes a context. It can be used by objects that do not necessarily have an activity.
	 */
	public ErrorDisplayer(final Log log,
            DialogFactory dialogFactory, Context context) {
            // The builder here is tied to the plain Context, so showErrorDialog(String) can still
            // build its dialog even though activity is null.
            this.log = log;
            this.dialogFactory = dialogFactory;
            this.context = context;
        	errorDailogBuilder = new AlertDialog.Builder(context);
            // setCancelable(false) stops the back key and outside touches from cancelling the
            // dialog. Key events still reach DialogsKeyListener.
            errorDailogBuilder.setCancelable(false);
        	errorDailogBuilder.setOnKeyListener(new DialogsKeyListener());
        	
    }
	/**
	 * A constructor that initializes the dialogs with the given Activity.
	 */
	
    public ErrorDisplayer(Log log,
            DialogFactory dialogFactory, Activity activity) {
            this.log = log;
            this.dialogFactory = dialogFactory;
            this.activity = activity;
        	// Same setup as the Context constructor, but the activity also becomes the target for
        	// NabException dialogs.
        	errorDailogBuilder = new AlertDialog.Builder(activity);
            errorDailogBuilder.setCancelable(false);
        	errorDailogBuilder.setOnKeyListener(new DialogsKeyListener());
    }
    /**
	 * A constructor that also takes the name of the current plan, which is shown in the upload limit error message
	 * @param log
	 * @param dialogFactory
	 * @param activity
	 * @param planName
	 */
    public ErrorDisplayer(Log log, DialogFactory dialogFactory,
    		Activity activity, String planName){
    	// Delegates all builder setup, then records the plan name used only by code 4602.
    	this(log,dialogFactory,activity);
    	this.currentPlan=planName;
    }
    /**
     * Show a simple error message in a dialog. You should consider to set a appropriate Activity Context.
     * @param message
     */
    public void showErrorDialog(String message) {
    	// Any exception from setting up or showing the dialog is caught here and is not passed to
    	// the caller.
    	try{
	    	// The shared builder keeps the last message and button, so each call replaces them
	    	// before showing.
	    	errorDailogBuilder.setMessage(message);
			errorDailogBuilder.setPositiveButton(R.string.oc, new DialogInterface.OnClickListener()
			{	public void onClick(DialogInterface dialog, int which)
				{	
					dialog.dismiss();				
				}
			});
    // show() builds a fresh AlertDialog from the builder each time, so repeated calls can stack
    // several dialogs.
    errorDailogBuilder.show();    	
    	}catch(Exception e){
    		Object[] objects=new Object[1];
    		objects[0]=e;
    	}
    }
   
    public void render() {
        // pendingException is not cleared after showing, so each render call shows the same error
        // again until it is replaced or set to null.
        if (pendingException != null) {
            showErrorDialog(pendingException);
        }
    }

    /**
     * Shows the error of the given code on the given screen. With
     * ErrorDisplayFactory.CLICK_DELGATE_FINISH_DONT_RESUME_PREVIOUS the screen finishes when the
     * dialog closes.
     */
    public void showError(Activity activity, int errorCode, int clickDelegate) {
        // Overrides the activity chosen at construction, so later calls on this instance also
        // target this screen.
        this.activity = activity;
        // finishOwnerOnDismiss reads the flag synchronously while the dialog is being built, which
        // is why it can be reset right after the call.
        finishOnDismiss = clickDelegate == ErrorDisplayFactory.CLICK_DELGATE_FINISH_DONT_RESUME_PREVIOUS;
        showErrorDialog(new NabException(errorCode));
        // Reset so that dialogs from later takeAction or render calls do not finish the screen.
        finishOnDismiss = false;
    }

    /**
     * takeAction and displayErrorMessageByNabException behave exactly like
     * showErrorDialog(NabException).
     */
    public void takeAction(NabException e) {
        showErrorDialog(e);
    }

    public void displayErrorMessageByNabException(NabException e) {
        showErrorDialog(e);
    }

    /**
     * Maps e.getErrorCode() to a dialog. A code without its own case still gets a dialog through
     * the default branch.
     */
    public void showErrorDialog(NabException e) {
    	// Logging comes first, so the error is recorded even when no screen can show it.
    	GenericExceptionHelper.logException(log,e);
    	// isFinishing keeps the dialog off a screen that is closing. With the Context constructor
    	// and no showError call, activity is null and the method ends here.
    	if(activity==null||activity.isFinishing()){
    		return;	
    	}	
    	String exceptionTitle;
    	String exceptionMessage;
    	changeParam=null;
    	//dont change the switch if you are not sure about the case and probably the title to display.
        switch (e.getErrorCode()) {
        // Each case picks a title and message resource. Cases that fall through, such as 13 and
        // 14, share one pair.
        case 1:
        	exceptionTitle = activity.getString(R.string.np);
        	exceptionMessage = activity.getString(R.string.y);
        	break;
        case 2:
        	exceptionTitle = activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.G);
        	break;
        case 3:
        	exceptionTitle = activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.w);
        	break;
        case 4:
        	// Code 4 is built by handleUnsupportedDataclassError and returns, so the shared
        	// constructErrorMessage call at the end does not run a second time.
        	handleUnsupportedDataclassError(e);
        	return;
        case 5:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage = activity.getString(R.string.h);
        	break;
        case 6:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.S);
        	break;
        case 7:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.i);
        	break;
        case 8:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.I);
        	break;
        case 9:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.H);
        	break;
        case 10:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.k);
        	break;
        case 11:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.P);
        	break;
        case 13:
        case 14:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.R);
        	break;
        case 15:
        	exceptionTitle =  activity.getString(R.string.mZ);
        	exceptionMessage =  activity.getString(R.string.B);
        	break;
        case 16:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.b);
        	break;
        case 19:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.T);
        	break;
        case 20:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.n);
        	break;
        case 21:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.c);
        	break;
        case 22:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.s);
        	break;
        case 23:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.F);
        	break;
        case 24:
        	exceptionTitle =  activity.getString(R.string.np);
        	exceptionMessage =  activity.getString(R.string.E);
        	break;
        case 25:
        	exceptionTitle =  activity.getString(R.string.no);
        	exceptionMessage =  activity.getString(R.string.O);
        	break;
        // Nine codes, from 27 up to 10017, share this one title and message.
        case 27:
        case 401:
        case 403:
        case 430:
        case 4086:
        case 4177:
        case 4178:
        case 10007:
        case 10017:
            exceptionTitle =  activity.getString(R.string.no);
            exceptionMessage =  activity.getString(R.string.u);
            break;
        case 29:
        case 31:
            exceptionTitle =  activity.getString(R.string.no);
            exceptionMessage =  activity.getString(R.string.J);
            break;
        case 30:
            exceptionTitle =  activity.getString(R.string.np);
            exceptionMessage =  activity.getString(R.string.j);
            break;
        case 32:
            exceptionTitle =  activity.getString(R.string.np);
            exceptionMessage =  activity.getString(R.string.N);
            break;
        case 33:
            exceptionTitle =  activity.getString(R.string.np);
            exceptionMessage =  activity.getString(R.string.o);
            break;
        case 36:
            exceptionTitle =  activity.getString(R.string.np);
            exceptionMessage =  activity.getString(R.string.X);
            break;
        case 38:
        case 4544:
        case 4545:
            exceptionTitle =  activity.getString(R.string.no);
            exceptionMessage =  activity.getString(R.string.e);
            break;
        case 40:
            exceptionTitle =  activity.getString(R.string.no);
            exceptionMessage =  activity.getString(R.string.K);
            break;
        case 41:
            exceptionTitle =  activity.getString(R.string.no);
            exceptionMessage =  activity.getString(R.string.M);
            break;
        case 42:
            exceptionTitle =  activity.getString(R.string.Z);
            exceptionMessage =  activity.getString(R.string.Y);
            break;
        case 45:                    
        	exceptionTitle =  activity.getString(R.string.wc);
            exceptionMessage =  activity.getString(R.string.wd);
            break;
        case 46:
        	exceptionTitle =  activity.getString(R.string.jL);
            exceptionMessage =  activity.getString(R.string.jM);
            break;
        case 48:
        	exceptionTitle =  activity.getString(R.string.jL);
            exceptionMessage =  activity.getString(R.string.ke);
            break;
        case 49:
        	exceptionTitle =  activity.getString(R.string.jL);
            exceptionMessage =  activity.getString(R.string.uO);
            break;
        case 350:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.z);
        	break;
        case 351:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.A);
        	break;
        case 352:
        case 353:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.V);
        	break;
        case 404:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.d);
        	break;
        case 416:
        	exceptionTitle = activity.getString(R.string.tJ);
        	exceptionMessage=activity.getString(R.string.tI);
        	break;
        case 417:
        	exceptionTitle = activity.getString(R.string.tP);
        	exceptionMessage=activity.getString(R.string.tO);
        	break;
        case 422:
        case 4551:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.aa);
        	break;
        case 425:
        	exceptionTitle = activity.getString(R.string.tH);
        	exceptionMessage=activity.getString(R.string.tG);
        	break;
        case 426:
        case 427:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.L);
        	break;
        case 433:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.C);
        	break;
        case 434:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.D);
        	break;
        // Code 500 shows the same message as code 11 and the default branch, but with a different
        // title from those two.
        case 500:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage = activity.getString(R.string.P);
        	break;
        // Codes 3001 to 3003 show the exception's own message text when it has one. Otherwise they
        // fall back to the message that code 3004 uses.
        case 3001:
        case 3002:
        case 3003:
        	{
        		String defaultMessage = activity.getString(R.string.x);
        		// prefer the message delivered with the exception
        		exceptionMessage = e.getErrorMessage() != null ? e.getErrorMessage() : defaultMessage;
        		exceptionTitle = activity.getString(R.string.no);
        		break;
        	}
        case 3004:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.x);
        	break;
        case 3006:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.g);
        	break;
        case 4001:
        case 4002:
        case 4003:
        case 4004:
        case 4006:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.m);
        	break;
        case 4005:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.sv);
        	break;
        // Fifteen codes share this title and message pair.
        case 4010:
        case 4052:
        case 4053:
        case 4061:
        case 4065:
        case 4090:
        case 4092:
        case 4096:
        case 4098:
        case 4105:
        case 4135:
        case 4148:
        case 4154:
        case 4158:
        case 4168:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.r);
        	break;
        case 4019:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage = activity.getString(R.string.l);
        	break;
        case 4106:
        	exceptionTitle = activity.getString(R.string.uP);
        	exceptionMessage = activity.getString(R.string.q);
        	break;
        case 4113:
        	exceptionTitle = activity.getString(R.string.fD);
        	exceptionMessage=activity.getString(R.string.fE);
        	break;
        case 4509:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage = activity.getString(R.string.v);
        	break;
        case 4542:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.f);
        	break;
        case 4543:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.p);
        	break;
        case 4546:
        	// Code 4546 uses the three-argument constructErrorMessage, so its message carries no
        	// code suffix. It then returns to skip the shared call below.
        	constructErrorMessage(activity.getString(R.string.ad), activity.getString(R.string.ae), DialogDetails.MessageType.WARNING);
        	return;
        case 4600:
        	exceptionTitle = activity.getString(R.string.fm);
        	exceptionMessage=activity.getString(R.string.tQ);
        	break;
        case 4601:
        	exceptionTitle = activity.getString(R.string.tN);
        	exceptionMessage=activity.getString(R.string.tM);
        	break;
        case 4602:
        	exceptionTitle = activity.getString(R.string.tL);
        	// getString with a format argument inserts currentPlan into the message. When no plan
        	// name was given, that argument is null.
        	exceptionMessage=activity.getString(R.string.tK,this.currentPlan);
        	break;
        case 4701:
        	exceptionTitle = activity.getString(R.string.np);
        	exceptionMessage=activity.getString(R.string.jK);
        	break;
        case 4702:
        	exceptionTitle = activity.getString(R.string.np);
        	exceptionMessage=activity.getString(R.string.ac);
        	break;
        case 10001:
        	exceptionTitle = activity.getString(R.string.no);
        	exceptionMessage=activity.getString(R.string.U);
        	break;
        case 10009:
        	exceptionTitle = activity.getString(R.string.qG);
        	exceptionMessage=activity.getString(R.string.qF);
        	break;
        case 10024:
        	exceptionTitle = activity.getString(R.string.qI);
        	exceptionMessage=activity.getString(R.string.qH);
        	break;
        case 10025:
        	exceptionTitle = activity.getString(R.string.qK);
        	exceptionMessage=activity.getString(R.string.qJ);
        	break;
        case 10026:
        	exceptionTitle = activity.getString(R.string.qM);
        	exceptionMessage=activity.getString(R.string.qL);
        	break;
        default:
        	exceptionTitle =  activity.getString(R.string.np);
            exceptionMessage =  activity.getString(R.string.P);
            break;
        }
        
        // Every branch that breaks reaches here, and the code is appended to the message. For
        // example, code 404 shows its message followed by " (code:404)".
        constructErrorMessage(exceptionTitle, exceptionMessage, DialogDetails.MessageType.WARNING,e.getErrorCode());
    }
    /**
     * Shows the error dialog for an unsupported data class.
     * @param e
     */
    private void handleUnsupportedDataclassError(NabException e) {
    	 // Uses the same four-argument builder as the switch, so this message also ends with "
    	 // (code:4)". Any exception raised here stops in the catch and is not passed to the
    	 // caller.
    	 try{
    	String message =  activity.getString(R.string.Q);
    	constructErrorMessage(activity.getString(R.string.np), message, DialogDetails.MessageType.WARNING,e.getErrorCode());
    	}catch(Exception ex){
    		Object[] objects=new Object[1];
    		objects[0]=ex;
    	}
    }
 
     /**
      * Creates the Custom Alert Dialog for ErrorDisplayer. Avoiding the DialogListener creation.
      * @param title
      * @param message
      * @param messageType
      * @param errorCode
      */
    private void constructErrorMessage(String title, String message, DialogDetails.MessageType messageType, int errorCode) {
    	// For message "M" and code 29 the dialog text is "M (code:29)". The button uses
    	// R.string.oc and no click listener is passed.
    	final CustomAlertDialog dialog=DialogFactory.buildAlertDialog(new DialogDetails(
                activity, messageType, title, message+" (code:"+errorCode+")",
                activity.getString(R.string.oc), null, null, null));
    	 dialog.setOwnerActivity(activity);
    	 // Must run before show so that the dismiss listener is in place while showError still has
    	 // finishOnDismiss set.
    	 finishOwnerOnDismiss(dialog);
    	try{
    		dialog.show();
    	}catch(WindowManager.BadTokenException e){
    		// the activity may not be active any more; the dialog is not shown
    		ErrorDisplayer.class.getName();
    	}
    	
        
    }
    
    /** With finishOnDismiss set, the screen that showed the dialog finishes once the dialog is gone. */
    private void finishOwnerOnDismiss(CustomAlertDialog dialog) {
    	if (finishOnDismiss) {
    		// Captured in a final local, so the listener finishes the screen that showed this
    		// dialog even if showError later changes activity.
    		final Activity owner = activity;
    		// The screen finishes on any dismissal, whichever way the dialog closes.
    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			@Override
    			public void onDismiss(DialogInterface dialogInterface) {
    				owner.finish();
    			}
    		});
    	}
    }

    /**
     * Variant without the error code suffix. Unlike the four-argument one, it attaches an
     * OnCancelListener to the details before building.
     */
    private void constructErrorMessage(String title, String message, DialogDetails.MessageType messageType) {
    	DialogDetails dialogDetail = new DialogDetails(activity, messageType, title, message,
                activity.getString(R.string.oc), null, null, null);

    			dialogDetail.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    	// No screen of this app has an operation to cancel here; the dialog just
                    	// closes.
                    }
                });
    	// Same owner, finish-on-dismiss and show handling as the four-argument variant.
    	final CustomAlertDialog dialog=DialogFactory.buildAlertDialog(dialogDetail);
    	dialog.setOwnerActivity(activity);
    	finishOwnerOnDismiss(dialog);
    	try{
    		dialog.show();
    	}catch(WindowManager.BadTokenException e){
    		// the activity may not be active any more; the dialog is not shown
    		ErrorDisplayer.class.getName();
    	}
    	
        
    }
    /**
     * Shows a dialog for a contact version conflict. The message carries no error code.
     * @param onClickListener
     */
    
    public void showConatctVersionConflict(DialogInterface.OnClickListener onClickListener)
    {
    	// Uses the ERROR message type rather than WARNING and passes the caller's listener for the
    	// button. finishOnDismiss is not applied here.
    	CustomAlertDialog dialog=DialogFactory.buildAlertDialog(new DialogDetails(
                activity, DialogDetails.MessageType.ERROR, activity.getString(R.string.fm), activity.getString(R.string.eD),
                activity.getString(R.string.oc), onClickListener, null, null));
    	
    	dialog.setOwnerActivity(activity);
    	try{
    		dialog.show();
    	}catch(WindowManager.BadTokenException e){
    		// the activity may not be active any more; the dialog is not shown
    		ErrorDisplayer.class.getName();
    	}
    	
    }
   
    
}
