// Stand-in for Goety's IServant (com.Polarice3.Goety.api.entities.ally.IServant): an owned ally that can follow or stay.
package com.Polarice3.Goety.api.entities.ally;

import com.Polarice3.Goety.api.entities.IOwned;

public interface IServant extends IOwned {
    boolean isFollowing();
}
