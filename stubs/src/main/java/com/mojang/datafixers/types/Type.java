// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: a data-fixer type (only ever passed as null here).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
