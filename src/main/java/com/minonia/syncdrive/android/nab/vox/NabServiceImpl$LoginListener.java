/*
 * Runs the two-step login on behalf of the owning service. When setting authentication completes
 * with NO_ERROR it starts the actual login and returns without reporting, leaving the observer
 * set. The later LOGIN state produces the final result, with the SDK error mapped through
 * getLoginCandidateCode, for example ERROR_TOO_MANY_DEVICES to 4. Any failure in the first step,
 * or a missing error code, ends the operation with code 3, and each report clears the service's
 * observer.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserDirectoryException;
import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.Map;

class NabServiceImpl$LoginListener extends CoreServiceListener implements UserDirectoryObserver {

    public NabServiceImpl$LoginListener(NabServiceImpl service) {
        // Takes log and sdkAccess from the service, so connect must already have set them.
        super(service.log, service.sdkAccess);
        this.nabService = service;
        this.registerObserver2(this);
    }

    @Override
    public void onUserState(UserState state, Map<UserStateKey, Object> params) {
        new StringBuilder("onUserState, state = ").append(state);
        if (state == UserState.SET_AUTHENTICATION) {
            if (params != null && params.containsKey(UserStateKey.ERROR_CODE)) {
                final UserDirectoryRetCode error = (UserDirectoryRetCode) params.get(UserStateKey.ERROR_CODE);
                if (error.equals(UserDirectoryRetCode.NO_ERROR)) {
                    try {
                        nabService.sdkAccess.getUserDirectory().login();
                        // Returning here skips the failure report, so the observer waits for the
                        // LOGIN state.
                        return;
                    } catch (UserDirectoryException e) {
                        // login could not start; the failure is reported below
                    }
                }
            }
            // Reached when the error code is missing, is not NO_ERROR, or login() threw.
            if (nabService.observer != null) {
                OperationResult result = new OperationResult();
                result.setResultCode(3);

                nabService.observer.onEnd(result);
                nabService.observer = null;
            }
        } else if (state == UserState.LOGIN) {
            final OperationResult result = new OperationResult();
            // Defaults to failure so a LOGIN callback without ERROR_CODE still ends the operation.
            result.setResultCode(3);

            if (params != null && params.containsKey(UserStateKey.ERROR_CODE)) {
                final UserDirectoryRetCode error = (UserDirectoryRetCode) params
                        .get(UserStateKey.ERROR_CODE);
                if (error.equals(UserDirectoryRetCode.NO_ERROR)) {
                    result.setResultCode(0);
                } else {
                    new StringBuilder("login cannot start, error = ").append(error);

                    result.setResultCode(nabService.getLoginCandidateCode(error));
                }
            }

            if (nabService.observer != null) {
                nabService.observer.onEnd(result);
                nabService.observer = null;
            }
        }
    }
    
    final NabServiceImpl nabService;

}
