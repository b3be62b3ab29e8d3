/*
 * Serializable note record; only nt_skin_id may be null, the rest are required.
 */
package com.ralvidex.dknote

import kotlinx.serialization.Serializable

@Serializable
data class NoteItem(
  val nt_unique_id: String,
  val nt_title: String,
  val nt_content: String,
  val nt_bgcolor: String,
  val nt_skin_id: String?,
)
