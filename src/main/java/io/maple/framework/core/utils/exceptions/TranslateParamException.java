/*
 * An unchecked Spring NestedRuntimeException, which TranslateParam throws when source and target
 * property names are not given in pairs.
 */
package io.maple.framework.core.utils.exceptions;

import org.springframework.core.NestedRuntimeException;

public class TranslateParamException extends NestedRuntimeException
{
    public TranslateParamException( String msg )
    {
        super( msg );
    }

    public TranslateParamException( String msg, Throwable cause )
    {
        super( msg, cause );
    }
}
