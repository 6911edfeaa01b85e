package com.minonia.syncdrive.android.nab.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Define a result value from a phone API command.
 */
public class OperationResult implements Parcelable
{
    /**
     * The empty constructor leaves resultCode at 0 and data and extras at null.
     */
    private int resultCode;
    private Object data;
    private Map<String, Object> extras;

    /**
     * A parcelable creator. It's static field named CREATOR (requested for Parcelable implementation)
     */
    public static final Parcelable.Creator<OperationResult> CREATOR = new Parcelable.Creator<OperationResult>()
    {
        @Override
        public OperationResult createFromParcel(Parcel p_Source)
        {
            // Returns null if construction or reading throws. Read errors inside readFromParcel
            // are caught there and do not reach this point.
            OperationResult reponse = null;
            try
            {
                reponse = new OperationResult();
                reponse.readFromParcel(p_Source);
            }
            catch (Exception exp)
            {
                reponse = null;
            }
            return reponse;
        }

        @Override
        public OperationResult[] newArray(int p_u4Size)
        {
            return new OperationResult[p_u4Size];
        }
    };

    /**
     * Empty result value.
     */
    public OperationResult()
    {
    }

    /**
     * Result value containing only a code.
     * 
     * @param p_u4ResultCode
     *            The result code.
     */
    public OperationResult(int p_u4ResultCode)
    {
        this.resultCode = p_u4ResultCode;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p_Dest, int p_u4Flags)
    {
        try
        {
            p_Dest.writeInt(resultCode);
            // data and each extras value must be a type Parcel.writeValue accepts.
            p_Dest.writeValue(data);
            if (extras != null)
            {
                // Layout is a count followed by key and value pairs. A null map is written as
                // count 0, so after a round trip both a null map and an empty map come back as
                // null.
                p_Dest.writeInt(extras.size());
                Set<String> KeySet = extras.keySet();
                for (String key : KeySet)
                {
                    p_Dest.writeString(key);
                    p_Dest.writeValue(extras.get(key));
                }
            }
            else
            {
                p_Dest.writeInt(0);
            }
        }
        catch (Exception exp)
        {
        }
    }

    /**
     * Give the format to read the parcel (i.e. how the object should be restored).
     * 
     * @param in
     *            The parcel where to read the object.
     */
    public final void readFromParcel(Parcel in)
    {
        try
        {
            this.resultCode = in.readInt();
            // A null class loader makes readValue use the default loader to rebuild Parcelable
            // values.
            this.data = in.readValue(null);
            // Reset first so a reused object does not keep extras from an earlier read when the
            // count is 0.
            this.extras = null;
            int iExtrasSize = in.readInt();
            if (iExtrasSize > 0)
            {
                this.extras = new HashMap<String, Object>();
                for (int u4Index = 0; u4Index < iExtrasSize; ++u4Index)
                {
                    // Rebuilt as a HashMap, so iteration order may differ from the map that was
                    // written.
                    this.extras.put(in.readString(), in.readValue(null));
                }
            }
        }
        catch (Exception exp)
        {
        }
    }

    /**
     * Define the result code for this operation result.
     * 
     * @param p_u4ResultCode
     *            The result code.
     */
    public final void setResultCode(int p_u4ResultCode)
    {
        this.resultCode = p_u4ResultCode;
    }

    /**
     * Return the result code associated to the operation result.
     * 
     * @return The result code associated to the operation result.
     */
    public final int getResultCode()
    {
        return resultCode;
    }

    /**
     * Define the value of the result.
     * 
     * @param p_Value
     *            The value result.
     */
    public final void setData(Object p_Value)
    {
        this.data = p_Value;
    }

    /**
     * Return the value object of the result.
     * 
     * @return The value object of the result.
     */
    public final Object getData()
    {
        return data;
    }

    /**
     * Define a list of extra value associate to the operation result.
     * 
     * @param p_Value
     *            A list of extra value associate to the operation result.
     */
    public final void setExtras(Map<String, Object> p_Value)
    {
        // Keeps the caller's map reference. Later changes to that map show up here and in
        // writeToParcel.
        this.extras = p_Value;
    }

    /**
     * Return the list of extra value associate to the operation result.
     * 
     * @return The list of extra value associate to the operation result.
     */
    public final Map<String, Object> getExtras()
    {
        return extras;
    }
}
