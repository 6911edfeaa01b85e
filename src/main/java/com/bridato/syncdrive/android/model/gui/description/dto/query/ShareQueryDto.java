/*
 * Extends the list query with a ShareDefinitionParameters object. The copy constructor passes the
 * source to ListQueryDto. When the source is itself a ShareQueryDto with parameters, it builds a
 * separate ShareDefinitionParameters holding the same eight values, so later setters on one
 * object's parameters do not reach the other. setShareDefinitionParameters, by contrast, keeps the
 * reference it is given.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import com.minonia.cloudshare.api.ShareDefinitionParameters;

public class ShareQueryDto extends ListQueryDto {

    private static final long serialVersionUID = -6551918734716431015L;

    private ShareDefinitionParameters mShareDefinitionParameters;


    public ShareQueryDto(){
        super();
    }

    public ShareQueryDto(ListQueryDto queryDto){
        super(queryDto);
        // A source of any other type, or one whose parameters are null, leaves
        // mShareDefinitionParameters null.
        if(queryDto instanceof ShareQueryDto) {
            ShareDefinitionParameters definitionParameters = ((ShareQueryDto) queryDto).getShareDefinitionParameters();
            if (definitionParameters != null) {
                mShareDefinitionParameters = new ShareDefinitionParameters();
                mShareDefinitionParameters.setSince(definitionParameters.getSince());
                mShareDefinitionParameters.setUntil(definitionParameters.getUntil());
                mShareDefinitionParameters.setCount(definitionParameters.getCount());
                mShareDefinitionParameters.setFilter(definitionParameters.getFilter());
                mShareDefinitionParameters.setFilterUid(definitionParameters.getFilterUid());
                mShareDefinitionParameters.setLoadingType(definitionParameters.getLoadingType());
                mShareDefinitionParameters.setMovingTowardsTop(definitionParameters.isMovingTowardsTop());
                mShareDefinitionParameters.setPrevUid(definitionParameters.getPrevUid());
            }
        }
    }


    public void setShareDefinitionParameters(ShareDefinitionParameters shareDefinitionParameters) {
        mShareDefinitionParameters = shareDefinitionParameters;
    }

    public ShareDefinitionParameters getShareDefinitionParameters() {
        return mShareDefinitionParameters;
    }
}
