// Stand-in for Brigadier's CommandExceptionType (com.mojang.brigadier.exceptions.CommandExceptionType).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
