package com.minonia.cloudsdk.impl.pdsync;

import com.minonia.cloudsdk.api.pdsync.IPDContainer;
import com.minonia.cloudsdk.api.pdsync.IPDContainerDisplayAttributes;

import java.util.List;

/**
 * Abstract PD Container implementation on which all PD Container implementation are based
 */
public abstract class BPDContainerImpl implements IPDContainer {
    /**
     * Subclasses fill these fields, since there are no setters here. Unset fields read as null,
     * false or 0.
     */
    protected boolean readWrite;
    protected String name;
    protected String id;
    protected String type;
    protected IPDContainerDisplayAttributes displayAttributes;
    protected long itemCount;

    /**
     * Gets the id.
     * 
     * @return the id
     */
    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Gets the display attributes.
     * 
     * @return the display attributes
     */
    @Override
    public IPDContainerDisplayAttributes getDisplayAttributes() {
        return this.displayAttributes;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Gets the type.
     * 
     * @return the type
     */
    @Override
    public String getType() {
        return this.type;
    }

    /**
     * Checks if is read write.
     * 
     * @return true, if is read write
     */
    @Override
    public boolean isReadWrite() {
        return this.readWrite;
    }

    /**
     * Gets the ItemCount.
     * 
     * @return the ItemCount
     */
    @Override
    public long getItemCount() {
        return this.itemCount;
    }

    /**
     * Gets the containers.
     * 
     * @return the containers
     */
    @Override
    public List<IPDContainer> getContainers() {
        // TODO It is not currently implemented
        return null;
    }

}
