/*
 * Declares an empty interface with no members to implement.
 */
package dao

     interface PlaceholderDao
