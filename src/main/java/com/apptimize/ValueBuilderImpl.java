/*
 * Closes the self-typed ValueBuilder generic, so inherited chained calls return this concrete
 * builder.
 */
package com.apptimize;

class ValueBuilderImpl extends ValueBuilder<ValueBuilderImpl>
{
    protected ValueBuilderImpl(RequestType requestType)
    {
        super(requestType);
    }

    @Override
    protected ValueBuilderImpl self()
    {
        return this;
    }
}
