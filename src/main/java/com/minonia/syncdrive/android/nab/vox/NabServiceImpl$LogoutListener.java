/*
 * Reports a logout outcome to the owning service's observer when the SDK signals LOGOUT, and
 * ignores all other user states. NO_ERROR gives result code 0 and any other code gives 3. The
 * observer is cleared after reporting, so a second LOGOUT state is not delivered.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.vallevel.api.userdirectory.UserDirectoryObserver;
import com.vallevel.api.userdirectory.UserDirectoryRetCode;
import com.vallevel.api.userdirectory.UserState;
import com.vallevel.api.userdirectory.UserStateKey;
import com.minonia.syncdrive.android.nab.api.OperationResult;

import java.util.Map;

class NabServiceImpl$LogoutListener extends CoreServiceListener implements UserDirectoryObserver {

    public NabServiceImpl$LogoutListener(NabServiceImpl service) {
        super(service.log, service.sdkAccess);
        this.nabService = service;
        this.registerObserver2(this);
    }

    @Override
    public void onUserState(UserState state, Map<UserStateKey, Object> params) {
        new StringBuilder("onUserState, state = ").append(state);
        if (state == UserState.LOGOUT) {
            if (nabService.observer != null) {
                // params is read without a null check here, so the LOGOUT callback is expected to
                // carry ERROR_CODE.
                final UserDirectoryRetCode error = (UserDirectoryRetCode) params
                        .get(UserStateKey.ERROR_CODE);
                final OperationResult result = new OperationResult();
                if (error.equals(UserDirectoryRetCode.NO_ERROR)) {
                    result.setResultCode(0);
                } else {
                    new StringBuilder("Logout, error = ").append(error);

                    result.setResultCode(3);
                }

                nabService.observer.onEnd(result);
                nabService.observer = null;
            }
        }
    }
    
    final NabServiceImpl nabService;
}
