/*
 * Final subclass of BaseModel that adds no members and cannot be extended further.
 */
package com.mivorio.dev276233.app433380;

public final class RadioBaseModel
    extends
        BaseModel 
{
}
