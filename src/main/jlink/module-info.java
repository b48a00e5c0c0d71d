/**
 * Declares an open jakarta.validation module whose readers also read com.belvivik.merged.module.
 */
open module jakarta.validation
{
	requires transitive com.belvivik.merged.module;
}
