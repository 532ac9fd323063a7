/*
 * Bundles one Message with a User and a Company so they travel as a unit. Equality and hashing
 * delegate to the three parts, so comparing two instances compares the Message field by field and
 * the User and Company through their own equals.
 */
package com.renriza.kotlin.model

import com.renriza.model.Company
import com.renriza.model.User

class MessageData(
        val user:User,
        val message: Message,
        val company: Company
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageData) return false
        if (user != other.user) return false
        if (message != other.message) return false
        if (company != other.company) return false
        return true
    }

    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + company.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessageData(user=$user, message=$message, company=$company)"
    }


}
