/*
 * Declares no methods; its nested default implementation adds no members either.
 */
package app.core2;

public interface EmptyContract {


    class DefaultContractImpl implements EmptyContract {

    }
}
