/*
 * Holds no members or behaviour; this empty final class is only a named type.
 */
package dev.aura.auradroid;

public final class AuraApplication_ComponentTreeDeps {
}
